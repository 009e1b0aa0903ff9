// Stand-in for the ISO-8583 framework's PostChannel: each message is a two-byte binary length
// (high byte first), then the channel's header, then the message.
package org.jpos.iso.channel;

import java.io.IOException;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;

public class PostChannel extends BaseChannel {
    public PostChannel() {
    }
    protected void sendMessageLength(int len) throws IOException {
        serverOut.write(len >> 8);
        serverOut.write(len);
    }
    protected int getMessageLength() throws IOException, ISOException {
        return serverIn.readUnsignedShort();
    }
}
