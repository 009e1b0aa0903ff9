// Stand-in for the ISO-8583 framework's GenericPackager: a packager defined by an XML file
// ("packager-config"; a "jar:" path is read from the classpath): <isofield id length name class/> per
// field, and <isofieldpackager ... class emitBitmap> with its own <isofield> children for a composite
// field. Field 0 is the MTI, field 1 the bitmap, then the fields the bitmap marks.
package org.jpos.iso.packager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOBitMap;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOMsgFieldPackager;
import org.jpos.iso.ISOPackager;
import org.jpos.util.Log;
import org.jpos.util.Logger;

public class GenericPackager extends Log implements ISOPackager, Configurable {
    private ISOFieldPackager[] fld;
    private int headerLength;

    public GenericPackager() {
    }

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        String file = cfg.get("packager-config", null);
        if (file == null)
            throw new ConfigurationException("packager-config property not specified");
        // In this stub the logger set here never receives events from pack or unpack, unlike the
        // library's packager, which logs each pack and unpack when it has a logger.
        if (cfg.get("packager-logger", null) != null)
            setLogger(Logger.getLogger(cfg.get("packager-logger")), cfg.get("packager-realm", "packager"));
        try (InputStream in = file.startsWith("jar:") ? getClass().getClassLoader().getResourceAsStream(file.substring(4))
            : new FileInputStream(file)) {
            if (in == null)
                throw new ConfigurationException("packager definition not found: " + file);
            fld = fields(new SAXBuilder().build(in).getRootElement());
        } catch (IOException | org.jdom2.JDOMException | ISOException e) {
            throw new ConfigurationException("can't read packager " + file, e);
        }
    }

    private static ISOFieldPackager[] fields(Element e) throws ISOException {
        List<Element> children = e.getChildren();
        int max = 0;
        for (Element c : children)
            max = Math.max(max, Integer.parseInt(c.getAttributeValue("id")));
        ISOFieldPackager[] f = new ISOFieldPackager[max + 1];
        for (Element c : children) {
            ISOFieldPackager fp = field(c);
            if ("isofieldpackager".equals(c.getName()))
                fp = new ISOMsgFieldPackager(fp, new GenericSubFieldPackager(fields(c), "true".equals(c.getAttributeValue("emitBitmap"))));
            f[Integer.parseInt(c.getAttributeValue("id"))] = fp;
        }
        return f;
    }

    private static ISOFieldPackager field(Element c) throws ISOException {
        try {
            return (ISOFieldPackager) Class.forName(c.getAttributeValue("class")).getConstructor(int.class, String.class)
                .newInstance(Integer.parseInt(c.getAttributeValue("length")), c.getAttributeValue("name"));
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new ISOException("invalid packager definition for field " + c.getAttributeValue("id"), ex);
        }
    }

    public void setHeaderLength(int len) {
        headerLength = len;
    }

    public byte[] pack(ISOComponent c) throws ISOException {
        ISOMsg m = (ISOMsg) c;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(fld[0].pack(m.getComponent(0)));
        BitSet bmap = new BitSet();
        for (int i = 2; i <= m.getMaxField(); i++)
            if (m.hasField(i))
                bmap.set(i);
        if (m.getMaxField() > 64)
            bmap.set(1);
        out.writeBytes(fld[1].pack(new ISOBitMap(-1, bmap)));
        for (int i = bmap.nextSetBit(2); i >= 0; i = bmap.nextSetBit(i + 1)) {
            if (i >= fld.length || fld[i] == null)
                throw new ISOException("no packager for field " + i);
            out.writeBytes(fld[i].pack(m.getComponent(i)));
        }
        return out.toByteArray();
    }

    public int unpack(ISOComponent c, byte[] b) throws ISOException {
        ISOMsg m = (ISOMsg) c;
        // This stub skips the first headerLength bytes without storing them on the message, unlike
        // the library's packager, which also sets them as the message's header.
        int offset = headerLength;
        int field = 0;
        try {
            ISOComponent mti = fld[0].createComponent(0);
            offset = fld[0].unpack(mti, b, offset);
            m.set(mti);
            field = 1;
            ISOComponent bm = fld[1].createComponent(-1);
            offset = fld[1].unpack(bm, b, offset);
            m.set(bm);
            BitSet bmap = (BitSet) bm.getValue();
            for (field = bmap.nextSetBit(2); field >= 0; field = bmap.nextSetBit(field + 1)) {
                if (field == 65)
                    continue;
                if (field >= fld.length || fld[field] == null)
                    throw new ISOException("no packager for field " + field);
                ISOComponent f = fld[field].createComponent(field);
                offset = fld[field].unpack(f, b, offset);
                m.set(f);
            }
            return offset;
        } catch (ISOException | RuntimeException e) {
            throw new ISOException(e.getMessage() + " unpacking field=" + field + ", consumed=" + offset, e);
        }
    }

    public void unpack(ISOComponent c, InputStream in) throws IOException, ISOException {
        // This stub reads the stream to its end before unpacking, where the library's packager
        // reads from the stream only the bytes that its fields take.
        unpack(c, in.readAllBytes());
    }

    public String getFieldDescription(ISOComponent c, int fldNumber) {
        return fld[fldNumber] != null ? fld[fldNumber].getDescription() : null;
    }
    public ISOMsg createISOMsg() {
        return new ISOMsg();
    }

}
