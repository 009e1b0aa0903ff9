// Stand-in for the enterprise add-on's BLException: a business rule failure; the message is the
// result code ("unknown.cardproduct") and the detail says why.
package org.jpos.ee;

public class BLException extends Exception {
    private String detail;

    public BLException() {
        super();
    }
    public BLException(String s) {
        super(s);
    }
    public BLException(String s, String detail) {
        super(s);
        this.detail = detail;
    }
    public BLException(String s, Throwable nested) {
        super(s, nested);
    }
    public BLException(String s, String detail, Throwable nested) {
        super(s, nested);
        this.detail = detail;
    }
    public String getDetail() {
        return detail;
    }
}
