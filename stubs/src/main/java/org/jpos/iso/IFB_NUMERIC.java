// Stand-in for the ISO-8583 framework's IFB_NUMERIC: a fixed number of digits packed two per byte
// (BCD), a leading zero nibble when the count is odd; '=' (the track 2 separator) packs as nibble D.
package org.jpos.iso;

public class IFB_NUMERIC extends ISOFieldPackager {
    public IFB_NUMERIC() {
    }
    public IFB_NUMERIC(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return (getLength() + 1) / 2;
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        String s = (String) c.getValue();
        if (s.length() > getLength())
            throw new ISOException("invalid length " + s.length() + " packing field " + c.getKey());
        return bcd(s, getLength());
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        c.setValue(digits(b, offset, getLength()));
        return offset + (getLength() + 1) / 2;
    }

    static byte[] bcd(String s, int digits) throws ISOException {
        StringBuilder sb = new StringBuilder(s.replace('=', 'D'));
        while (sb.length() < digits)
            sb.insert(0, '0');
        if (sb.length() % 2 != 0)
            sb.insert(0, '0');
        try {
            return ISOUtil.hex2byte(sb.toString());
        } catch (NumberFormatException e) {
            throw new ISOException("invalid digits " + s, e);
        }
    }
    static String digits(byte[] b, int offset, int digits) throws ISOException {
        int n = (digits + 1) / 2;
        if (offset + n > b.length)
            throw new ISOException("field past the end of the message");
        String hex = ISOUtil.byte2hex(b, offset, n);
        return hex.substring(hex.length() - digits).replace('D', '=');
    }
}
