package org.jpos.trace;

import java.io.Serializable;
import java.time.Instant;

/**
 * Something that carries a trace id: the id that follows one request through the switch's logs.
 */
public interface Traceable extends Serializable {
    String getTraceId();
    Instant getTimestamp();

    class SimpleTraceable implements Traceable {
        private final String traceId;
        private final Instant timestamp;

        public SimpleTraceable(String traceId, Instant timestamp) {
            this.traceId = traceId;
            this.timestamp = timestamp;
        }
        public String getTraceId() {
            return traceId;
        }
        public Instant getTimestamp() {
            return timestamp;
        }
        public String toString() {
            return traceId + "@" + timestamp;
        }
    }
}
