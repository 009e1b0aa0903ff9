// Stand-in for the notification library's Alert: who raised it, its code and an optional detail.
package org.jpos.notification.dto;

import java.io.Serializable;

import org.jpos.notification.enums.AlertCode;

public class Alert implements Serializable {
    private final String source;
    private final AlertCode code;
    private final String detail;

    public Alert(String source, AlertCode code) {
        this(source, code, null);
    }
    public Alert(String source, AlertCode code, String detail) {
        this.source = source;
        this.code = code;
        this.detail = detail;
    }
    public String toString() {
        return code + " from " + source + (detail != null ? ": " + detail : "");
    }
}
