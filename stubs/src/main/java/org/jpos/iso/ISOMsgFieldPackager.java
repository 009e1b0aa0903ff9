// Stand-in for the ISO-8583 framework's ISOMsgFieldPackager: a composite field, its subfields packed
// by a packager of their own and the result carried by a field packager (its length prefix).
package org.jpos.iso;

public class ISOMsgFieldPackager extends ISOFieldPackager {
    private final ISOFieldPackager fieldPackager;
    private final ISOPackager msgPackager;

    public ISOMsgFieldPackager(ISOFieldPackager fieldPackager, ISOPackager msgPackager) {
        super(fieldPackager.getLength(), fieldPackager.getDescription());
        this.fieldPackager = fieldPackager;
        this.msgPackager = msgPackager;
    }
    public int getMaxPackedLength() {
        return fieldPackager.getMaxPackedLength();
    }
    public ISOComponent createComponent(int fieldNumber) {
        return new ISOMsg(fieldNumber);
    }
    public byte[] pack(ISOComponent c) throws ISOException {
        return fieldPackager.pack(new ISOBinaryField((Integer) c.getKey(), msgPackager.pack(c)));
    }
    public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
        ISOBinaryField f = new ISOBinaryField((Integer) c.getKey());
        int next = fieldPackager.unpack(f, b, offset);
        msgPackager.unpack(c, f.getBytes());
        return next;
    }
}
