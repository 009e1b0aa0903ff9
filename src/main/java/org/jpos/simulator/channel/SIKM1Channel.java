/*
 * A BaseChannel whose frames start with a two-byte binary length, high byte first; the send and
 * receive overrides encode and decode that header around each packed message.
 */
package org.jpos.simulator.channel;

import java.io.IOException;
import java.net.ServerSocket;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOPackager;

public class SIKM1Channel extends BaseChannel 
{

    /**
     * Construct an unconnected SIKM1Channel
     */
    public SIKM1Channel() 
    {
        super();
    }
    public SIKM1Channel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }
    /**
     * @param p an ISOPackager
     * @throws java.io.IOException
     */
    public SIKM1Channel(ISOPackager p) throws IOException {
        super(p);
    }
    public SIKM1Channel(ISOPackager p, ServerSocket serverSocket)
    throws IOException {
        super (p, serverSocket);
    }
    protected void sendMessageLength(int len) throws IOException
    {
        byte mybyte[] = new byte[2];
                
        System.out.println("Len = " + len);
        // Splits len into high and low bytes, high written first; len 300 goes out as 1 then 44,
        // and lengths above 65535 do not fit.
        mybyte[0] = (byte)(len / 256);
        mybyte[1] = (byte)(len % 256);
        serverOut.write(mybyte[0]);
        serverOut.write(mybyte[1]);
    }
    protected int getMessageLength() throws IOException, ISOException {
        int l;
        l=0;
        byte b[] = new byte[2];
        
		// Keeps reading two-byte headers while they decode to zero, so zero-length prefixes are
		// dropped; an early stream end surfaces as an IOException from readFully.
		while (l==0)
		{
            serverIn.readFully(b,0,2);
            
            // The first byte is the high one, masked with 0xFF so values above 127 stay positive:
            // 1 and 44 give 300.
            l=(b[0]&0xFF)*256;
            l+=(b[1]&0xFF);
            System.out.println("Byte 0 " + (b[0]&0xFF));
            System.out.println("Byte 1 " + (b[1]&0xFF));
        }
        return l;
    }
}
