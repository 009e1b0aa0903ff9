// Stand-in for the ISO-8583 framework's MUX: sends requests and matches their responses.
package org.jpos.iso;

public interface MUX {
    boolean isConnected();
    /** Sends m and waits up to timeout ms for its response; null when none came. */
    ISOMsg request(ISOMsg m, long timeout) throws ISOException;
    /** Sends m; the listener gets its response, or expired(handBack) after timeout ms. */
    void request(ISOMsg m, long timeout, ISOResponseListener r, Object handBack) throws ISOException;
}
