// Stand-in for the company library's Health: a status and its details. computeStatus keeps the worse
// of the current status and the given one.
package com.prisma.prepaidcard;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.prisma.prepaidcard.enums.Status;

public class Health {
    private final Status status;
    private final Map<String, Object> details;

    private Health(Status status, Map<String, Object> details) {
        this.status = status;
        this.details = Collections.unmodifiableMap(details);
    }
    public Status getStatus() {
        return status;
    }
    public String toString() {
        return status + " " + details;
    }

    public static class HealthBuilder {
        private Status status;
        private final Map<String, Object> details = new LinkedHashMap<>();

        public HealthBuilder(Status status) {
            this.status = status;
        }
        public HealthBuilder detail(String key, Object value) {
            details.put(key, value);
            return this;
        }
        public HealthBuilder computeStatus(Status s) {
            if (s.compareTo(status) > 0)
                status = s;
            return this;
        }
        public Health build() {
            return new Health(status, new LinkedHashMap<>(details));
        }
    }
}
