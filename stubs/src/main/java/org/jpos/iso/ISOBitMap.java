// Stand-in for the ISO-8583 framework's ISOBitMap: the set of field numbers present in a message.
package org.jpos.iso;

import java.io.PrintStream;
import java.util.BitSet;

public class ISOBitMap extends ISOComponent {
    protected int fieldNumber;
    protected BitSet value;

    public ISOBitMap(int n) {
        this(n, new BitSet());
    }
    public ISOBitMap(int n, BitSet v) {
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
        value = (BitSet) obj;
    }
    public void dump(PrintStream p, String indent) {
        p.println(indent + "<bitmap>" + value + "</bitmap>");
    }
}
