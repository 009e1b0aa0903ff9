// Stand-in for the ISO-8583 framework's IFB_BITMAP: a binary bitmap of 8 bytes, or 16 when a field
// above 64 is present (bit 1 then marks the second bitmap).
package org.jpos.iso;

import java.util.BitSet;

public class IFB_BITMAP extends ISOFieldPackager {
    public IFB_BITMAP() {
    }
    public IFB_BITMAP(int len, String description) {
        super(len, description);
    }
    public int getMaxPackedLength() {
        return getLength();
    }
    public ISOComponent createComponent(int fieldNumber) {
        return new ISOBitMap(fieldNumber);
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        BitSet bmap = (BitSet) c.getValue();
        int len = bmap.length() > 65 && getLength() >= 16 ? 16 : 8;
        byte[] b = new byte[len];
        for (int i = bmap.nextSetBit(2); i >= 0 && i <= len * 8; i = bmap.nextSetBit(i + 1))
            b[(i - 1) / 8] |= 0x80 >> ((i - 1) % 8);
        if (len == 16)
            b[0] |= 0x80;
        return b;
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        int len = (b[offset] & 0x80) != 0 && getLength() >= 16 ? 16 : 8;
        if (offset + len > b.length)
            throw new ISOException("bitmap past the end of the message");
        BitSet bmap = new BitSet(len * 8 + 1);
        for (int i = 1; i <= len * 8; i++)
            if ((b[offset + (i - 1) / 8] & (0x80 >> ((i - 1) % 8))) != 0)
                bmap.set(i);
        c.setValue(bmap);
        return offset + len;
    }
}
