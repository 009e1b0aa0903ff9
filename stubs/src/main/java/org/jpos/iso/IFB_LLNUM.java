// Stand-in for the ISO-8583 framework's IFB_LLNUM: up to getLength() BCD digits after a one-byte
// binary count of digits.
package org.jpos.iso;

public class IFB_LLNUM extends ISOFieldPackager {
    public IFB_LLNUM() {
    }
    public IFB_LLNUM(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return 1 + (getLength() + 1) / 2;
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        String s = (String) c.getValue();
        if (s.length() > getLength())
            throw new ISOException("invalid length " + s.length() + " packing field " + c.getKey());
        byte[] digits = IFB_NUMERIC.bcd(s, s.length());
        byte[] b = new byte[1 + digits.length];
        // Binary count here (19 digits gives 0x13); jPOS's IFB_LLNUM writes the count in BCD
        // (0x19).
        b[0] = (byte) s.length();
        System.arraycopy(digits, 0, b, 1, digits.length);
        return b;
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        int len = b[offset] & 0xFF;
        c.setValue(IFB_NUMERIC.digits(b, offset + 1, len));
        return offset + 1 + (len + 1) / 2;
    }
}
