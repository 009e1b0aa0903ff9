// Stand-in for the ISO-8583 framework's ISOResponseListener: the answer to an asynchronous MUX request.
package org.jpos.iso;

public interface ISOResponseListener {
    void responseReceived(ISOMsg resp, Object handBack);
    void expired(Object handBack);
}
