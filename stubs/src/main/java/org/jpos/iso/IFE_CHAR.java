// Stand-in for the ISO-8583 framework's IFE_CHAR: a fixed-length EBCDIC field, right-padded with
// spaces.
package org.jpos.iso;

import java.nio.charset.Charset;

public class IFE_CHAR extends ISOFieldPackager {
    static final Charset EBCDIC = Charset.forName("Cp1047");

    public IFE_CHAR() {
    }
    public IFE_CHAR(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return getLength();
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        String s = (String) c.getValue();
        if (s.length() > getLength())
            throw new ISOException("invalid length " + s.length() + " packing field " + c.getKey());
        return ISOUtil.strpad(s, getLength()).getBytes(EBCDIC);
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        if (offset + getLength() > b.length)
            throw new ISOException("field past the end of the message");
        c.setValue(new String(b, offset, getLength(), EBCDIC));
        return offset + getLength();
    }
}
