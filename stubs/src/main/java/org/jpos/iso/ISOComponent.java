// Stand-in for the ISO-8583 framework's ISOComponent: a field or a (sub)message of an ISO-8583 message.
package org.jpos.iso;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Hashtable;

public abstract class ISOComponent implements Cloneable, Serializable {
    public void setFieldNumber(int fieldNumber) {
    }
    public Object getKey() {
        return null;
    }
    public abstract Object getValue() throws ISOException;
    public void setValue(Object obj) throws ISOException {
        throw new ISOException("setValue not supported by " + getClass().getName());
    }
    public byte[] getBytes() throws ISOException {
        throw new ISOException("getBytes not supported by " + getClass().getName());
    }
    public byte[] pack() throws ISOException {
        throw new ISOException("pack not supported by " + getClass().getName());
    }
    public int unpack(byte[] b) throws ISOException {
        throw new ISOException("unpack not supported by " + getClass().getName());
    }
    public void set(ISOComponent c) throws ISOException {
        throw new ISOException("can't add to leaf " + getClass().getName());
    }
    public int getMaxField() {
        return 0;
    }
    @SuppressWarnings("rawtypes")
    public Hashtable getChildren() {
        return new Hashtable();
    }
    public abstract void dump(PrintStream p, String indent);

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
