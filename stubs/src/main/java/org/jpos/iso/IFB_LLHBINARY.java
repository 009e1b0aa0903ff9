// Stand-in for the ISO-8583 framework's IFB_LLHBINARY: up to getLength() raw bytes after a
// one-byte binary length.
package org.jpos.iso;

import java.util.Arrays;

public class IFB_LLHBINARY extends ISOFieldPackager {
    public IFB_LLHBINARY() {
    }
    /**
     * jPOS rejects a length above 255 here with IllegalArgumentException; this stub accepts it and
     * refuses only oversized data when packing.
     */
    public IFB_LLHBINARY(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return 1 + getLength();
    }
    public ISOComponent createComponent(int fieldNumber) {
        return new ISOBinaryField(fieldNumber);
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        return prefixed(c.getBytes(), getLength(), c);
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        int len = b[offset] & 0xFF;
        if (offset + 1 + len > b.length)
            throw new ISOException("field past the end of the message");
        c.setValue(Arrays.copyOfRange(b, offset + 1, offset + 1 + len));
        return offset + 1 + len;
    }

    static byte[] prefixed(byte[] data, int max, ISOComponent c) throws ISOException {
        if (data.length > max || data.length > 255)
            throw new ISOException("invalid length " + data.length + " packing field " + c.getKey());
        byte[] b = new byte[data.length + 1];
        b[0] = (byte) data.length;
        System.arraycopy(data, 0, b, 1, data.length);
        return b;
    }
}
