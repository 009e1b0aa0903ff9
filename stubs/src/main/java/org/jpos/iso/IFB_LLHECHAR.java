// Stand-in for the ISO-8583 framework's IFB_LLHECHAR: up to getLength() EBCDIC characters after a
// one-byte binary length.
package org.jpos.iso;

public class IFB_LLHECHAR extends ISOFieldPackager {
    public IFB_LLHECHAR() {
    }
    /**
     * jPOS rejects a length above 255 here; this stub does not check.
     */
    public IFB_LLHECHAR(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return 1 + getLength();
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        return IFB_LLHBINARY.prefixed(((String) c.getValue()).getBytes(IFE_CHAR.EBCDIC), getLength(), c);
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        int len = b[offset] & 0xFF;
        if (offset + 1 + len > b.length)
            throw new ISOException("field past the end of the message");
        c.setValue(new String(b, offset + 1, len, IFE_CHAR.EBCDIC));
        return offset + 1 + len;
    }
}
