/*
 * A BaseChannel that frames each packed message with a two-byte binary length header, high byte
 * first; the two overrides supply the header step of the channel's send and receive.
 */
package org.jpos.iso.channel;

import java.io.IOException;
import java.net.ServerSocket;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOPackager;

public class ASCII2BChannel extends BaseChannel 
{

    /**
     * Construct an unconnected ASCII2BChannel
     */
    public ASCII2BChannel() 
    {
        super();
    }
    public ASCII2BChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }
    /**
     * @param p an ISOPackager
     * @throws java.io.IOException
     */
    public ASCII2BChannel(ISOPackager p) throws IOException {
        super(p);
    }
    public ASCII2BChannel(ISOPackager p, ServerSocket serverSocket)
    throws IOException {
        super (p, serverSocket);
    }
    protected void sendMessageLength(int len) throws IOException
    {
        byte mybyte[] = new byte[2];
                
        System.out.println("Len = " + len);
        // The header holds lengths 0 to 65535; for len 300 this writes 1 then 44.
        mybyte[0] = (byte)(len / 256);
        mybyte[1] = (byte)(len % 256);
        
        serverOut.write(mybyte[0]);
        serverOut.write(mybyte[1]);
    }
    protected int getMessageLength() throws IOException, ISOException {
        int l;
        l=0;
        byte b[] = new byte[2];
        // A zero header is read and discarded, so the loop waits for the next non-zero length;
        // readFully blocks until both bytes arrive or the stream ends.
        while (l==0) {
            serverIn.readFully(b,0,2);
            
            // Masking with 0xFF undoes byte sign extension, so bytes 1 and 44 rebuild 1*256+44 =
            // 300.
            l=(b[0]&0xFF)*256;
            l+=(b[1]&0xFF);
            System.out.println("Byte 0 " + (b[0]&0xFF));
            System.out.println("Byte 1 " + (b[1]&0xFF));
        }
        return l;
    }
	
}
