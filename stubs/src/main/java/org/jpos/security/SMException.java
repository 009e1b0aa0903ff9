// Stand-in for the ISO-8583 framework's SMException: a security module failure.
package org.jpos.security;

public class SMException extends Exception {
    public SMException(String message) {
        super(message);
    }
    public SMException(Throwable nested) {
        super(nested);
    }
}
