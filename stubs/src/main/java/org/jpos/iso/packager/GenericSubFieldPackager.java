// Stand-in for the ISO-8583 framework's GenericSubFieldPackager: packs the subfields of a composite
// field, after a bitmap of them (subfield 0's packager) when emitBitmap is set, else one after the
// other from subfield 1 (a missing one in between is packed empty, to keep the positions).
package org.jpos.iso.packager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.BitSet;

import org.jpos.iso.ISOBitMap;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.util.Logger;

public class GenericSubFieldPackager implements ISOPackager {
    private final ISOFieldPackager[] fld;
    private final boolean emitBitmap;

    public GenericSubFieldPackager(ISOFieldPackager[] fld, boolean emitBitmap) {
        this.fld = fld;
        this.emitBitmap = emitBitmap;
    }

    public byte[] pack(ISOComponent c) throws ISOException {
        ISOMsg m = (ISOMsg) c;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int max = m.getMaxField();
        if (emitBitmap) {
            BitSet bmap = new BitSet();
            for (int i = 1; i <= max; i++)
                if (m.hasField(i))
                    bmap.set(i);
            out.writeBytes(fld[0].pack(new ISOBitMap(0, bmap)));
        }
        for (int i = 1; i <= max && i < fld.length; i++) {
            ISOComponent sub = m.getComponent(i);
            if (sub == null && !emitBitmap)
                sub = new ISOField(i, "");
            if (sub != null)
                out.writeBytes(fld[i].pack(sub));
        }
        return out.toByteArray();
    }

    public int unpack(ISOComponent c, byte[] b) throws ISOException {
        ISOMsg m = (ISOMsg) c;
        int offset = 0;
        BitSet bmap = null;
        if (emitBitmap) {
            ISOComponent bm = fld[0].createComponent(0);
            offset = fld[0].unpack(bm, b, offset);
            bmap = (BitSet) bm.getValue();
        }
        for (int i = 1; i < fld.length && offset < b.length; i++) {
            if (fld[i] == null || bmap != null && !bmap.get(i))
                continue;
            ISOComponent sub = fld[i].createComponent(i);
            offset = fld[i].unpack(sub, b, offset);
            m.set(sub);
        }
        return offset;
    }

    public void unpack(ISOComponent c, InputStream in) throws ISOException {
        throw new ISOException("not supported");
    }
    public String getFieldDescription(ISOComponent c, int fldNumber) {
        return fld[fldNumber].getDescription();
    }
    public ISOMsg createISOMsg() {
        return new ISOMsg();
    }
    /**
     * This stub ignores both arguments, so getLogger and getRealm give null, where the library's
     * packager keeps the logger and realm and returns them.
     */
    public void setLogger(Logger logger, String realm) {
    }
    public String getRealm() {
        return null;
    }
    public Logger getLogger() {
        return null;
    }
}
