// Stand-in for the ISO-8583 framework's ISOBinaryField: a field of raw bytes.
package org.jpos.iso;

import java.io.PrintStream;

public class ISOBinaryField extends ISOComponent {
    protected int fieldNumber;
    protected byte[] value;

    public ISOBinaryField() {
        this(-1, null);
    }
    public ISOBinaryField(int n) {
        this(n, null);
    }
    public ISOBinaryField(int n, byte[] v) {
        fieldNumber = n;
        value = v;
    }
    public void setFieldNumber(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
    public Object getKey() {
        return fieldNumber;
    }
    public Object getValue() {
        return value;
    }
    public void setValue(Object obj) {
        value = obj instanceof String ? ISOUtil.hex2byte((String) obj) : (byte[]) obj;
    }
    public byte[] getBytes() {
        return value;
    }
    public void dump(PrintStream p, String indent) {
        p.println(indent + "<field id=\"" + fieldNumber + "\" value=\"" + ISOUtil.hexString(value) + "\" type=\"binary\"/>");
    }
}
