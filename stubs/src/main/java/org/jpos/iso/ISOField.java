// Stand-in for the ISO-8583 framework's ISOField: a character field.
package org.jpos.iso;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class ISOField extends ISOComponent {
    protected int fieldNumber;
    protected String value;

    public ISOField() {
        this(-1, null);
    }
    public ISOField(int n) {
        this(n, null);
    }
    public ISOField(int n, String v) {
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
        value = obj instanceof byte[] ? new String((byte[]) obj, StandardCharsets.ISO_8859_1) : (String) obj;
    }
    public byte[] getBytes() {
        return value != null ? value.getBytes(StandardCharsets.ISO_8859_1) : null;
    }
    public void dump(PrintStream p, String indent) {
        p.println(indent + "<field id=\"" + fieldNumber + "\" value=\"" + escape(String.valueOf(value)) + "\"/>");
    }
}
