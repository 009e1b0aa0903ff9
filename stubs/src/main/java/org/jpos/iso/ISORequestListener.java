// Stand-in for the ISO-8583 framework's ISORequestListener: handles a message a server received;
// true means handled.
package org.jpos.iso;

public interface ISORequestListener {
    boolean process(ISOSource source, ISOMsg m);
}
