/*
 * Encodes a numeric field as exactly getLength() bytes, one decimal digit per byte with the most
 * significant first, using GTXUtil. For example, "42" with length 4 packs to {0,0,4,2}, and
 * unpacking those bytes gives "0042", zero-padded back to the field length.
 */
package org.jpos.iso.packager;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOUtil;
import org.jpos.util.GTXUtil;

public class WORDFieldPackager extends ISOFieldPackager {

    public WORDFieldPackager(int l, String s) {
        super();
        setLength(l);
        setDescription(s);
    }

    public int getMaxPackedLength()
    {
        return 2;
    }

    public byte[] pack (ISOComponent c) throws ISOException
    {
        String s    = (String) c.getValue();
        System.out.println("Pack: " + s);
        long l      = Long.parseLong(s);
        byte[] b    = GTXUtil.long2byte(l, getLength());
        return b;
    }
    
    public int unpack (ISOComponent c, byte[] b, int offset) throws ISOException
    {
        int len      = getLength();
        byte[] tmp   = new byte[len];
        for (int i=0; i<len; i++)
            tmp[i] = b[i+offset];
        long l       = GTXUtil.byte2long(tmp);
        String s     = String.valueOf(l);
        s            = ISOUtil.padleft(s, len, '0');
        c.setValue(s);
        // Returns the new offset, not the count of bytes read.
        return offset + len;
    }
    
}
