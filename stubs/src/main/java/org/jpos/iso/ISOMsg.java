// Stand-in for the ISO-8583 framework's ISOMsg: a message (or composite field) holding numbered
// components; field 0 is the MTI, and "a.b.c" paths reach into nested messages.
package org.jpos.iso;

import java.io.InputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.TreeMap;

import org.jpos.util.Loggeable;

public class ISOMsg extends ISOComponent implements Cloneable, Loggeable {
    public static final int INCOMING = 1;
    public static final int OUTGOING = 2;

    protected Hashtable<Integer, ISOComponent> fields = new Hashtable<>();
    protected int fieldNumber = -1;
    protected int direction;
    protected ISOHeader header;
    protected transient ISOPackager packager;

    public ISOMsg() {
    }
    public ISOMsg(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public void setFieldNumber(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
    public Object getKey() {
        return fieldNumber;
    }
    public Object getValue() {
        return this;
    }
    public int getMaxField() {
        int max = 0;
        for (Integer k : fields.keySet())
            max = Math.max(max, k);
        return max;
    }
    @SuppressWarnings("rawtypes")
    public Hashtable getChildren() {
        return fields;
    }

    public void set(ISOComponent c) throws ISOException {
        if (c != null)
            fields.put((Integer) c.getKey(), c);
    }
    public void set(int fldno, String value) {
        if (value == null)
            unset(fldno);
        else
            fields.put(fldno, new ISOField(fldno, value));
    }
    public void set(int fldno, byte[] value) {
        if (value == null)
            unset(fldno);
        else
            fields.put(fldno, new ISOBinaryField(fldno, value));
    }
    public void set(String fpath, String value) {
        if (value == null)
            unset(fpath);
        else
            setPath(fpath, new ISOField(0, value));
    }
    public void set(String fpath, byte[] value) {
        if (value == null)
            unset(fpath);
        else
            setPath(fpath, new ISOBinaryField(0, value));
    }
    public void set(String fpath, ISOComponent c) {
        if (c == null)
            unset(fpath);
        else
            setPath(fpath, c);
    }
    private void setPath(String fpath, ISOComponent c) {
        String[] p = fpath.split("\\.");
        ISOMsg m = this;
        for (int i = 0; i < p.length - 1; i++) {
            int n = Integer.parseInt(p[i]);
            ISOComponent child = m.fields.get(n);
            if (!(child instanceof ISOMsg)) {
                child = new ISOMsg(n);
                m.fields.put(n, child);
            }
            m = (ISOMsg) child;
        }
        int last = Integer.parseInt(p[p.length - 1]);
        c.setFieldNumber(last);
        m.fields.put(last, c);
    }

    public void unset(int... fldnos) {
        for (int f : fldnos)
            fields.remove(f);
    }
    public void unset(String... fpaths) {
        for (String fpath : fpaths) {
            int dot = fpath.lastIndexOf('.');
            ISOComponent parent = dot < 0 ? this : getComponent(fpath.substring(0, dot));
            if (parent instanceof ISOMsg)
                ((ISOMsg) parent).fields.remove(Integer.parseInt(fpath.substring(dot + 1)));
        }
    }

    public ISOComponent getComponent(int fldno) {
        return fields.get(fldno);
    }
    public ISOComponent getComponent(String fpath) {
        ISOComponent c = this;
        for (String s : fpath.split("\\.")) {
            if (!(c instanceof ISOMsg))
                return null;
            c = ((ISOMsg) c).fields.get(Integer.parseInt(s));
        }
        return c;
    }
    public Object getValue(int fldno) throws ISOException {
        ISOComponent c = getComponent(fldno);
        return c != null ? c.getValue() : null;
    }
    public Object getValue(String fpath) throws ISOException {
        ISOComponent c = getComponent(fpath);
        return c != null ? c.getValue() : null;
    }
    public String getString(int fldno) {
        return asString(getComponent(fldno));
    }
    public String getString(String fpath) {
        return asString(getComponent(fpath));
    }
    private static String asString(ISOComponent c) {
        if (c instanceof ISOField)
            return (String) ((ISOField) c).getValue();
        if (c instanceof ISOBinaryField)
            return ISOUtil.hexString(((ISOBinaryField) c).getBytes());
        return null;
    }
    public byte[] getBytes(int fldno) {
        return asBytes(getComponent(fldno));
    }
    public byte[] getBytes(String fpath) {
        return asBytes(getComponent(fpath));
    }
    private static byte[] asBytes(ISOComponent c) {
        if (c instanceof ISOField)
            return ((ISOField) c).getBytes();
        if (c instanceof ISOBinaryField)
            return ((ISOBinaryField) c).getBytes();
        return null;
    }
    public boolean hasField(int fldno) {
        return fields.get(fldno) != null;
    }
    public boolean hasField(String fpath) {
        return getComponent(fpath) != null;
    }
    public boolean hasFields(int[] fldnos) {
        for (int f : fldnos)
            if (!hasField(f))
                return false;
        return true;
    }

    public void setMTI(String mti) throws ISOException {
        if (fieldNumber != -1)
            throw new ISOException("can't set MTI on inner message " + fieldNumber);
        set(0, mti);
    }
    public String getMTI() throws ISOException {
        if (fieldNumber != -1)
            throw new ISOException("can't get MTI from inner message " + fieldNumber);
        return getString(0);
    }
    public boolean isRequest() throws ISOException {
        return Character.getNumericValue(getMTI().charAt(2)) % 2 == 0;
    }
    /** Turns a request MTI into its response: the third digit goes up by one ("0200" to "0210"). */
    public void setResponseMTI() throws ISOException {
        if (!isRequest())
            throw new ISOException("not a request - can't set response MTI");
        String mti = getMTI();
        // Keeps the fourth digit here ("0201" gives "0211"); jPOS maps it to the even origin digit
        // ("0201" gives "0210").
        setMTI(mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + mti.substring(3));
    }
    /** Sets field -1 to the bitmap of the fields present (1 to the highest field). */
    public void recalcBitMap() {
        BitSet bmap = new BitSet(getMaxField() > 64 ? 129 : 65);
        for (Integer k : fields.keySet())
            if (k > 0)
                bmap.set(k);
        fields.put(-1, new ISOBitMap(-1, bmap));
    }

    public void setPackager(ISOPackager packager) {
        this.packager = packager;
    }
    public byte[] pack() throws ISOException {
        synchronized (this) {
            recalcBitMap();
            return packager.pack(this);
        }
    }
    public int unpack(byte[] b) throws ISOException {
        synchronized (this) {
            return packager.unpack(this, b);
        }
    }
    public void unpack(InputStream in) throws IOException, ISOException {
        synchronized (this) {
            packager.unpack(this, in);
        }
    }

    public void setHeader(byte[] b) {
        header = b != null ? new BaseHeader(b) : null;
    }
    public void setHeader(ISOHeader header) {
        this.header = header;
    }
    public byte[] getHeader() {
        return header != null ? header.pack() : null;
    }
    public ISOHeader getISOHeader() {
        return header;
    }
    public void setDirection(int direction) {
        this.direction = direction;
    }
    public boolean isIncoming() {
        return direction == INCOMING;
    }

    public Object clone() {
        ISOMsg m = (ISOMsg) super.clone();
        m.fields = new Hashtable<>();
        fields.forEach((k, c) -> m.fields.put(k, (ISOComponent) c.clone()));
        if (header != null)
            m.header = (ISOHeader) header.clone();
        return m;
    }
    public Object clone(int... fldnos) {
        ISOMsg m = (ISOMsg) super.clone();
        m.fields = new Hashtable<>();
        for (int f : fldnos)
            if (fields.get(f) != null)
                m.fields.put(f, (ISOComponent) fields.get(f).clone());
        return m;
    }
    public ISOMsg clone(String... fpaths) {
        ISOMsg m = (ISOMsg) clone(new int[0]);
        for (String fpath : fpaths) {
            ISOComponent c = getComponent(fpath);
            if (c != null)
                m.set(fpath, (ISOComponent) c.clone());
        }
        return m;
    }
    /** Copies every field of m (deep) into this message. */
    public void merge(ISOMsg m) {
        m.fields.forEach((k, c) -> {
            if (k >= 0)
                fields.put(k, (ISOComponent) c.clone());
        });
    }

    public void dump(PrintStream p, String indent) {
        String newIndent = indent + "  ";
        p.print(indent + "<isomsg");
        if (fieldNumber != -1)
            p.print(" id=\"" + fieldNumber + "\"");
        if (direction != 0)
            p.print(" direction=\"" + (isIncoming() ? "incoming" : "outgoing") + "\"");
        p.println(">");
        if (header != null && header.pack() != null)
            p.println(newIndent + "<header>" + ISOUtil.hexString(header.pack()) + "</header>");
        for (ISOComponent c : new TreeMap<>(fields).values())
            if (!(c instanceof ISOBitMap))
                c.dump(p, newIndent);
        p.println(indent + "</isomsg>");
    }
}
