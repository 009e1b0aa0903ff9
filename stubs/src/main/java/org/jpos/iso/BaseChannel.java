// Stand-in for the ISO-8583 framework's BaseChannel: a socket connection that sends and receives
// packed messages. Subclasses frame messages through sendMessageLength/getMessageLength; a length of
// -1 means the message is read from the stream by streamReceive, and a zero length frame is skipped.
package org.jpos.iso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.util.Log;

public class BaseChannel extends Log implements ISOSource, Configurable, Cloneable {
    protected String host;
    protected int port;
    protected int timeout;
    protected ISOPackager packager;
    protected byte[] header;
    protected Socket socket;
    protected DataInputStream serverIn;
    protected DataOutputStream serverOut;
    protected ServerSocket serverSocket;
    private final Object serverInLock = new Object();
    private final Object serverOutLock = new Object();

    public BaseChannel() {
    }
    public BaseChannel(String host, int port, ISOPackager p) {
        this.host = host;
        this.port = port;
        this.packager = p;
    }
    public BaseChannel(ISOPackager p) throws IOException {
        this.packager = p;
    }
    public BaseChannel(ISOPackager p, ServerSocket serverSocket) throws IOException {
        this.packager = p;
        this.serverSocket = serverSocket;
    }

    /**
     * Only host, port and timeout are read, each keeping its current value when absent; jPOS's
     * BaseChannel also reads further settings, such as max-packet-length and the keep-alive flags.
     */
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        host = cfg.get("host", host);
        port = cfg.getInt("port", port);
        timeout = cfg.getInt("timeout", timeout);
    }
    public void setHost(String host, int port) {
        this.host = host;
        this.port = port;
    }
    public String getHost() {
        return host;
    }
    public int getPort() {
        return port;
    }
    public void setPackager(ISOPackager p) {
        this.packager = p;
    }
    public void setHeader(byte[] header) {
        this.header = header;
    }
    /** The header given in hex. */
    public void setHeader(String header) {
        setHeader(ISOUtil.hex2byte(header));
    }
    public byte[] getHeader() {
        return header;
    }

    public void connect() throws IOException {
        connect(new Socket(host, port));
    }
    /** Waits for a peer on the given server socket (the channel's own when null). */
    public void accept(ServerSocket s) throws IOException {
        connect((s != null ? s : serverSocket).accept());
    }
    protected void connect(Socket socket) throws IOException {
        this.socket = socket;
        if (timeout > 0)
            socket.setSoTimeout(timeout);
        serverIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        serverOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        log("connect", socket.getRemoteSocketAddress());
    }
    public boolean isConnected() {
        return socket != null && !socket.isClosed() && serverIn != null;
    }
    public void disconnect() throws IOException {
        Socket s = socket;
        socket = null;
        serverIn = null;
        serverOut = null;
        if (s != null) {
            s.close();
            log("disconnect", s.getRemoteSocketAddress());
        }
    }

    public void send(ISOMsg m) throws IOException, ISOException {
        if (!isConnected())
            throw new IOException("unconnected channel " + host + ":" + port);
        m.setDirection(ISOMsg.OUTGOING);
        byte[] b = pack(m);
        byte[] h = headerFor(m);
        synchronized (serverOutLock) {
            sendMessageLength(b.length + (h != null ? h.length : 0));
            if (h != null)
                serverOut.write(h);
            serverOut.write(b);
            serverOut.flush();
        }
        log("send", m);
    }

    public ISOMsg receive() throws IOException, ISOException {
        byte[] b;
        byte[] h = null;
        synchronized (serverInLock) {
            if (!isConnected())
                throw new IOException("unconnected channel " + host + ":" + port);
            int len;
            // Zero-length frames are always skipped here, and any positive length is read with no
            // upper bound; jPOS skips them only when keep-alive is expected and rejects lengths
            // above max-packet-length.
            do {
                len = getMessageLength();
            } while (len == 0);
            // No header is read before an unframed message here, whereas jPOS reads
            // getHeaderLength() header bytes first.
            if (len < 0)
                b = streamReceive();
            else {
                h = readHeader(len);
                len -= h != null ? h.length : 0;
                b = new byte[len];
                serverIn.readFully(b, 0, len);
            }
        }
        ISOMsg m = createMsg();
        if (h != null)
            m.setHeader(h);
        unpack(m, b);
        m.setDirection(ISOMsg.INCOMING);
        log("receive", m);
        return m;
    }

    /** The header sent before m: its own, else the channel's. */
    protected byte[] headerFor(ISOMsg m) {
        return m.getHeader() != null ? m.getHeader() : header;
    }
    /** Writes the frame length ahead of a message; this base class sends none. */
    protected void sendMessageLength(int len) throws IOException {
    }
    /** Reads the frame length of the next message; -1 means "read it with streamReceive". */
    protected int getMessageLength() throws IOException, ISOException {
        return -1;
    }
    protected int getHeaderLength() {
        return header != null ? header.length : 0;
    }
    /** Reads the header of a message of len bytes (header included): getHeaderLength() bytes. */
    protected byte[] readHeader(int len) throws IOException {
        int hlen = getHeaderLength();
        if (hlen == 0 || len <= hlen)
            return null;
        byte[] h = new byte[hlen];
        serverIn.readFully(h, 0, hlen);
        return h;
    }
    /** Reads one unframed message: what is available, at least one byte. */
    protected byte[] streamReceive() throws IOException {
        byte[] buf = new byte[8192];
        int n = serverIn.read(buf);
        if (n < 0)
            throw new EOFException();
        return java.util.Arrays.copyOf(buf, n);
    }
    protected ISOMsg createMsg() {
        return packager.createISOMsg();
    }
    protected byte[] pack(ISOMsg m) throws ISOException {
        m.setPackager(packager);
        return m.pack();
    }
    protected void unpack(ISOMsg m, byte[] b) throws ISOException {
        m.setPackager(packager);
        m.unpack(b);
    }

    /**
     * The clone shares this channel's two lock objects, unlike jPOS, which gives each clone new
     * locks.
     */
    public Object clone() {
        try {
            BaseChannel c = (BaseChannel) super.clone();
            c.socket = null;
            c.serverIn = null;
            c.serverOut = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
