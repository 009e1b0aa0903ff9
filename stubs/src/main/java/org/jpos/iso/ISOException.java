// Stand-in for the ISO-8583 framework's ISOException.
package org.jpos.iso;

/**
 * Unlike jPOS's ISOException, this stub implements no Loggeable dump and has no getNested.
 */
public class ISOException extends Exception {
    public ISOException() {
        super();
    }
    public ISOException(String detail) {
        super(detail);
    }
    public ISOException(Throwable nested) {
        super(nested);
    }
    public ISOException(String detail, Throwable nested) {
        super(detail, nested);
    }
}
