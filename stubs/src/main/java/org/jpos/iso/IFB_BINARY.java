// Stand-in for the ISO-8583 framework's IFB_BINARY: a fixed number of raw bytes.
package org.jpos.iso;

import java.util.Arrays;

public class IFB_BINARY extends ISOFieldPackager {
    public IFB_BINARY() {
    }
    public IFB_BINARY(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return getLength();
    }
    public ISOComponent createComponent(int fieldNumber) {
        return new ISOBinaryField(fieldNumber);
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        // Zero-fills or truncates to getLength(); jPOS's IFB_BINARY throws ISOException when the
        // lengths differ.
        return Arrays.copyOf(c.getBytes(), getLength());
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        if (offset + getLength() > b.length)
            throw new ISOException("field past the end of the message");
        c.setValue(Arrays.copyOfRange(b, offset, offset + getLength()));
        return offset + getLength();
    }
}
