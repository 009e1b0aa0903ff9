package org.jpos.visa.packager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpos.iso.BinaryPrefixer;
import org.jpos.iso.ISOException;

/**
 * One data set of a Visa data-set field (104, 123, 125, 56): its id (one byte, written in hex as
 * "67") and its TLV entries, each a one-byte tag, a one-byte length and the value.
 */
public class DataSet {
    private final int id;
    private final Map<Integer, byte[]> entries = new LinkedHashMap<>();

    public DataSet(String id) {
        this(Integer.parseInt(id, 16));
    }

    DataSet(int id) {
        this.id = id;
    }

    int getId() {
        return id;
    }

    /** The entries by tag. */
    public Map<Integer, byte[]> getEntries() {
        return entries;
    }

    /** The value of tag as ASCII text, or null when the data set has no such tag. */
    public String getAsciiValueForTLV(int tag) {
        byte[] v = entries.get(tag);
        return v != null ? new String(v, StandardCharsets.US_ASCII) : null;
    }

    /** Adds (or replaces) the tag given in hex ("06") with an ASCII value. */
    public void addAscii(String tag, String value) {
        entries.put(Integer.parseInt(tag, 16), value.getBytes(StandardCharsets.US_ASCII));
    }

    byte[] pack() {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        entries.forEach((tag, v) -> {
            tlv.write(tag);
            tlv.write(v.length);
            tlv.writeBytes(v);
        });
        byte[] len = new byte[2];
        BinaryPrefixer.BB.encodeLength(tlv.size(), len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id);
        out.writeBytes(len);
        out.writeBytes(tlv.toByteArray());
        return out.toByteArray();
    }

    /** Reads the data set at offset; returns the offset past it. */
    int unpack(byte[] b, int offset) throws ISOException {
        int end = offset + 3 + BinaryPrefixer.BB.decodeLength(b, offset + 1);
        if (end > b.length)
            throw new ISOException("data set " + Integer.toHexString(id) + " past the end of the field");
        for (int i = offset + 3; i < end; ) {
            int tag = b[i++] & 0xFF;
            int len = b[i++] & 0xFF;
            byte[] v = new byte[len];
            System.arraycopy(b, i, v, 0, len);
            entries.put(tag, v);
            i += len;
        }
        return end;
    }
}
