// Stand-in for the ISO-8583 framework's IF_CHAR: a fixed-length character field, right-padded with
// spaces when packed and unpacked as the full width.
package org.jpos.iso;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class IF_CHAR extends ISOFieldPackager {
    public IF_CHAR() {
    }
    public IF_CHAR(int len, String description) {
        super(len, description);
    }
    /** The characters' encoding: ISO-8859-1 here. */
    protected Charset charset() {
        return StandardCharsets.ISO_8859_1;
    }
    public int getMaxPackedLength() {
        return getLength();
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        String s = (String) c.getValue();
        if (s.length() > getLength())
            throw new ISOException("invalid length " + s.length() + " packing field " + c.getKey());
        return ISOUtil.strpad(s, getLength()).getBytes(charset());
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        if (offset + getLength() > b.length)
            throw new ISOException("field " + c.getKey() + " past the end of the message");
        c.setValue(new String(b, offset, getLength(), charset()));
        return offset + getLength();
    }
}
