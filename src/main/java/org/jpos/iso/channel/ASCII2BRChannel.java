/*
 * A BaseChannel that frames each packed message with a two-byte binary length header, low byte
 * first; the overrides write and read that header around each message, mirroring each other's byte
 * order.
 */
package org.jpos.iso.channel;

import java.io.IOException;
import java.net.ServerSocket;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOPackager;

public class ASCII2BRChannel extends BaseChannel {



    /**
     * Construct an unconnected ASCII2BRChannel
     */
    public ASCII2BRChannel()
    {
        super();
    }
	
	public ASCII2BRChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }

    /**
     * @param p an ISOPackager
     * @throws java.io.IOException
     */
    public ASCII2BRChannel(ISOPackager p) throws IOException {
        super(p);
    }

    public ASCII2BRChannel(ISOPackager p, ServerSocket serverSocket)
    throws IOException {
        super (p, serverSocket);
    }
	
    protected void sendMessageLength(int len) throws IOException
    {
        byte mybyte[] = new byte[2];
        System.out.println("Len = " + len);
        
        // length is sent low byte first
        mybyte[1] = (byte)(len / 256);
        mybyte[0] = (byte)(len % 256);        
        // For len 300 the wire carries 44 and then 1, the reverse of a high-byte-first header.
        serverOut.write(mybyte[0]);
        serverOut.write(mybyte[1]);
    }
    protected int getMessageLength() throws IOException, ISOException {
        int l;
        l=0;
        byte b[] = new byte[2];
        // Zero headers are skipped, so a pair of zero bytes acts as filler and the method only
        // returns a length above zero.
        while (l==0) {
            serverIn.readFully(b,0,2);
            // The second byte is the high one: bytes 44 and 1 give 1*256+44 = 300, masked with
            // 0xFF so values over 127 stay positive.
            l=(b[1]&0xFF)*256;
            l+=(b[0]&0xFF);
            System.out.println("Byte 0 " + (b[0]&0xFF));
            System.out.println("Byte 1 " + (b[1]&0xFF));
        }
        return l;
    }
}
