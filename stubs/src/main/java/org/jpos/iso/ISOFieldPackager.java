// Stand-in for the ISO-8583 framework's ISOFieldPackager: packs one field to bytes and back.
// unpack returns the offset just past the field.
package org.jpos.iso;

public abstract class ISOFieldPackager {
    private int len;
    private String description;

    public ISOFieldPackager() {
    }
    public ISOFieldPackager(int len, String description) {
        this.len = len;
        this.description = description;
    }
    public int getLength() {
        return len;
    }
    public void setLength(int len) {
        this.len = len;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public ISOComponent createComponent(int fieldNumber) {
        return new ISOField(fieldNumber);
    }
    public abstract int getMaxPackedLength();
    public abstract byte[] pack(ISOComponent c) throws ISOException;
    public abstract int unpack(ISOComponent c, byte[] b, int offset) throws ISOException;
}
