// Stand-in for the ISO-8583 framework's ISOHeader: the bytes a channel sends before a message.
package org.jpos.iso;

public interface ISOHeader extends Cloneable {
    byte[] pack();
    int unpack(byte[] b);
    int getLength();
    Object clone();
}
