// Stand-in for the ISO-8583 framework's SimpleRC.
package org.jpos.rc;

public class SimpleRC implements RC {
    private final String rc;
    private final String display;

    public SimpleRC(String rc) {
        this(rc, null);
    }
    public SimpleRC(String rc, String display) {
        this.rc = rc;
        this.display = display;
    }
    public String rc() {
        return rc;
    }
    public String display() {
        return display;
    }
    public String toString() {
        return rc + (display != null ? "," + display : "");
    }
}
