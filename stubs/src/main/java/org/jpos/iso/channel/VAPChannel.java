// Stand-in for the ISO-8583 framework's Visa access point channel: each message is a two-byte
// length (high byte first) and two zero bytes, then its BASE I header, whose first byte is the
// header's own length (22, or more on a rejected message), then the message.
package org.jpos.iso.channel;

import java.io.IOException;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;

public class VAPChannel extends BaseChannel {
    protected void sendMessageLength(int len) throws IOException {
        serverOut.write(new byte[] { (byte) (len >> 8), (byte) len, 0, 0 });
    }
    protected int getMessageLength() throws IOException, ISOException {
        byte[] b = new byte[4];
        serverIn.readFully(b);
        return (b[0] & 0xFF) << 8 | b[1] & 0xFF;
    }
    protected byte[] readHeader(int len) throws IOException {
        int hlen = serverIn.readUnsignedByte();
        byte[] h = new byte[hlen];
        h[0] = (byte) hlen;
        serverIn.readFully(h, 1, hlen - 1);
        return h;
    }
}
