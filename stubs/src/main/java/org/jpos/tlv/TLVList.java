// Stand-in for the ISO-8583 framework's TLVList: BER-TLV data (EMV field 55): tags of one byte, or
// two when the first byte's low five bits are all set; lengths of one byte, or 0x81/0x82 and one or
// two bytes.
package org.jpos.tlv;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jpos.iso.ISOUtil;

public class TLVList implements Serializable {
    private final List<int[]> tags = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();

    public TLVList() {
    }

    /** Adds tag with a value given in hex. */
    public void append(int tag, String hexValue) {
        append(tag, ISOUtil.hex2byte(hexValue));
    }
    public void append(int tag, byte[] value) {
        tags.add(new int[] { tag });
        values.add(value);
    }

    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < tags.size(); i++) {
            int tag = tags.get(i)[0];
            if (tag > 0xFF)
                out.write(tag >> 8);
            out.write(tag);
            int len = values.get(i).length;
            if (len > 0xFF)
                out.writeBytes(new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len });
            else if (len > 0x7F)
                out.writeBytes(new byte[] { (byte) 0x81, (byte) len });
            else
                out.write(len);
            out.writeBytes(values.get(i));
        }
        return out.toByteArray();
    }

    public void unpack(byte[] b) {
        int i = 0;
        while (i < b.length) {
            int tag = b[i++] & 0xFF;
            if (tag == 0x00 || tag == 0xFF)
                continue;
            // Takes at most one more tag byte, so a tag of three or more bytes is split. The
            // framework's TLVList keeps reading tag bytes while the last one read has its high bit
            // set.
            if ((tag & 0x1F) == 0x1F)
                tag = tag << 8 | b[i++] & 0xFF;
            int len = b[i++] & 0xFF;
            if (len > 0x7F) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0)
                    len = len << 8 | b[i++] & 0xFF;
            }
            if (i + len > b.length)
                throw new IllegalArgumentException("TLV tag " + Integer.toHexString(tag) + " past the end of the data");
            byte[] v = new byte[len];
            System.arraycopy(b, i, v, 0, len);
            append(tag, v);
            i += len;
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.size(); i++)
            sb.append(Integer.toHexString(tags.get(i)[0]).toUpperCase()).append('=').append(ISOUtil.hexString(values.get(i))).append(' ');
        return sb.toString().trim();
    }
}
