/*
 * A BLException that also serves as an IRC, holding a numeric code parsed from its string form.
 * The success and inhibit flags default to false.
 */
package org.jpos.gw.rc;

import org.jpos.ee.BLException;
import org.jpos.rc.IRC;

public class IncomingException extends BLException implements IRC {
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    int irc;
    boolean inhibit;
    boolean success;
    public IncomingException () {
        super();
    }
    public IncomingException (String irc) {
        this (irc, "", null);
    }
    public IncomingException (String irc, String detail) {
        this (irc, detail, null);
    }
    public IncomingException (String irc, Throwable nested){
        this (irc, "", nested);
    }
    public IncomingException (String ircString, String detail, Throwable nested){
        super (ircString, detail, nested);
        // The string must be a decimal integer: "0008" becomes 8, while a non-numeric code makes
        // Integer.parseInt throw NumberFormatException.
        this.irc = Integer.parseInt (ircString);
    }
    public IncomingException (String ircString, String detail, Throwable nested, boolean success) {
        this (ircString, detail, nested);
        this.success = success;
    }
    public IncomingException (String ircString, String detail, Throwable nested, boolean success, boolean inhibit) {
        // Constructors chain from more arguments to fewer, so irc is always set before the flags
        // are.
        this (ircString, detail, nested, success);
        this.inhibit = inhibit;
    }
    public int irc() {
        return irc;
    }
    public boolean success() {
        return success;
    }
    public boolean inhibit() {
        return inhibit;
    }
}
