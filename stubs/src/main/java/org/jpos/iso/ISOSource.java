// Stand-in for the ISO-8583 framework's ISOSource: where a request came from and its reply goes.
package org.jpos.iso;

import java.io.IOException;

public interface ISOSource {
    void send(ISOMsg m) throws IOException, ISOException;
    boolean isConnected();
}
