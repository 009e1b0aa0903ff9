/*
 * An IncomingException that always carries result code "0008", which parses to irc 8. Each
 * constructor only forwards its detail, cause, success and inhibit arguments.
 */
package org.jpos.gw.rc;

public class FormatError extends IncomingException {
    public FormatError () {
        super ("0008");
    }
    public FormatError (String detail) {
        super ("0008", detail);
    }
    public FormatError (Throwable nested) {
        super ("0008", nested);
    }
    public FormatError (String detail, Throwable nested) {
        super ("0008", detail, nested);
    }
    public FormatError (String detail, Throwable nested, boolean success){
        super ("0008", detail, nested, success);
    }

    public FormatError (String detail, Throwable nested, boolean success, boolean inhibit){
        super ("0008", detail, nested, success, inhibit);
    }
}
