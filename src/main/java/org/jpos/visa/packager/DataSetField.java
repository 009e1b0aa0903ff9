package org.jpos.visa.packager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;

/**
 * A Visa data-set field: its data sets, one after the other, each an id byte, a two-byte length
 * and TLV entries (see {@link DataSet}).
 */
public class DataSetField extends ISOComponent {
    private int fieldNumber;
    private final Map<Integer, DataSet> dataSets = new LinkedHashMap<>();

    public DataSetField(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public void setFieldNumber(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
    public Object getKey() {
        return fieldNumber;
    }
    public Object getValue() {
        return getBytes();
    }
    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dataSets.values().forEach(ds -> out.writeBytes(ds.pack()));
        return out.toByteArray();
    }
    /** Reads the data sets from the field's bytes. */
    public void setValue(Object obj) throws ISOException {
        byte[] b = (byte[]) obj;
        dataSets.clear();
        for (int offset = 0; offset < b.length; ) {
            DataSet ds = new DataSet(b[offset] & 0xFF);
            offset = ds.unpack(b, offset);
            add(ds);
        }
    }

    /** The data set of the given id (hex, "67"), or null. */
    public DataSet getDataSet(String id) {
        return dataSets.get(Integer.parseInt(id, 16));
    }
    /** Adds the data set, replacing one of the same id. */
    public void add(DataSet ds) {
        dataSets.put(ds.getId(), ds);
    }
    public boolean hasTagInDataSet(String ds, String tag) {
        DataSet d = getDataSet(ds);
        return d != null && d.getEntries().containsKey(Integer.parseInt(tag, 16));
    }
    public String getTagValueForDataSet(String ds, String tag) {
        return hasTagInDataSet(ds, tag) ? getDataSet(ds).getAsciiValueForTLV(Integer.parseInt(tag, 16)) : null;
    }

    public void dump(PrintStream p, String indent) {
        p.println(indent + "<field id=\"" + fieldNumber + "\" value=\"" + ISOUtil.hexString(getBytes()) + "\" type=\"datasets\"/>");
    }
}
