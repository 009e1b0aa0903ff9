// Stand-in for the notification library's Alert: who raised it, its code and an optional detail.
package org.jpos.notification.dto;

import java.io.Serializable;

import org.jpos.notification.enums.AlertCode;

public class Alert implements Serializable {
    private final String source;
    private final AlertCode code;

    public Alert(String source, AlertCode code) {
        this.source = source;
        this.code = code;
    }
    public String toString() {
        return code + " from " + source;
    }
}
