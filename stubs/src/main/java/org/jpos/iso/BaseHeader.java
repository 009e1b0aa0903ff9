// Stand-in for the ISO-8583 framework's BaseHeader: a header kept as plain bytes.
package org.jpos.iso;

import java.io.Serializable;

public class BaseHeader implements ISOHeader, Serializable {
    protected byte[] header;

    public BaseHeader() {
    }
    public BaseHeader(byte[] header) {
        this.header = header;
    }
    public byte[] pack() {
        return header;
    }
    public int unpack(byte[] b) {
        header = b;
        return b != null ? b.length : 0;
    }
    public int getLength() {
        return header != null ? header.length : 0;
    }
    /**
     * The clone shares the header array, unlike jPOS, which copies it.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
