// Stand-in for the ISO-8583 framework's IFB_BITMAP: a binary bitmap of 8 bytes, or 16 when bit 1
// (which the message packager sets for fields above 64) is on and the field allows 16.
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
        byte[] b = new byte[bmap.get(1) && getLength() >= 16 ? 16 : 8];
        for (int i = bmap.nextSetBit(1); i >= 0 && i <= b.length * 8; i = bmap.nextSetBit(i + 1))
            b[(i - 1) / 8] |= 0x80 >> ((i - 1) % 8);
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
