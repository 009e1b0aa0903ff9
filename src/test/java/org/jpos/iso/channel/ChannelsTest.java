/*
 * Deploys throwaway QServer beans from descriptors built in memory and talks to them over raw
 * sockets. It checks channels that frame messages with a two-byte length, high byte first or low
 * byte first, and the GTX packager, whose fields depend on the MTI. server picks a free port,
 * starts the bean and waits for it to accept connections. frame and exchange write and read the
 * length prefix in the chosen byte order. The Q2 instance serves only for its factory and is never
 * started here.
 */
package org.jpos.iso.channel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOServer;
import org.jpos.iso.packager.XMLPackager;
import org.jpos.q2.Q2;
import org.jpos.q2.QBean;
import org.jpos.util.NameRegistrar;
import org.junit.Test;

public class ChannelsTest {
    private static final Q2 q2 = new Q2("deploy");

    /** Deploys a server descriptor with the given channel and packager; returns its port. */
    private static int server(String name, String channel, String packager, String listener) throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago, which
        // the descriptor then takes.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Element e = new SAXBuilder().build(new StringReader(
            "<server name='" + name + "' class='org.jpos.q2.iso.QServer'><attr name='port'>" + port + "</attr>"
            + "<channel class='" + channel + "' packager='" + packager + "'/>"
            + "<request-listener class='" + listener + "'>"
            + "<property name='prefix' value='org.jpos.jpts.Incoming_'/><property name='queue' value='" + name + "'/>"
            + "</request-listener></server>")).getRootElement();
        // The bean is built from the element rather than a deployed file, so init and start must
        // be called here.
        QBean bean = q2.getFactory().createQBean(q2, e, q2.getFactory().instantiate(q2, e));
        bean.init();
        bean.start();
        // Waits up to five seconds; the port is returned even if nothing listens, leaving the
        // exchange to fail.
        for (int i = 0; i < 50 && !listening(port); i++)
            Thread.sleep(100);
        return port;
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A 300-byte body gets 01 2C high byte first, or 2C 01 low byte first.
     */
    private static byte[] frame(byte[] body, boolean lowFirst) {
        int len = body.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(lowFirst ? len % 256 : len / 256);
        out.write(lowFirst ? len / 256 : len % 256);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private static byte[] exchange(int port, byte[] request, boolean lowFirst) throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            s.setSoTimeout(5000);
            // This also checks that each channel passes over an empty frame before the real
            // request.
            s.getOutputStream().write(new byte[2]); // an empty frame, skipped
            s.getOutputStream().write(request);
            DataInputStream in = new DataInputStream(s.getInputStream());
            int a = in.readUnsignedByte(), b = in.readUnsignedByte();
            // The reply length is read in the request's byte order: 2C 01 low first gives 300.
            byte[] reply = new byte[lowFirst ? b * 256 + a : a * 256 + b];
            in.readFully(reply);
            return reply;
        }
    }

    @Test
    public void framesWithTwoByteLengthsInEitherOrder() throws Exception {
        // Field 41 of 280 characters pushes the body past 255 bytes, so the high length byte is
        // non-zero and a wrong byte order shows.
        String echo = "<isomsg><field id='0' value='0380'/><field id='11' value='000000000300'/>"
            + "<field id='41' value='" + "T".repeat(280) + "'/></isomsg>\n";
        String[][] channels = {
            { "org.jpos.iso.channel.ASCII2BChannel", "false" },
            { "org.jpos.simulator.channel.SIKM1Channel", "false" },
            { "org.jpos.iso.channel.ASCII2BRChannel", "true" },
            { "org.jpos.simulator.channel.COOPChannel", "true" } };
        for (String[] c : channels) {
            boolean lowFirst = Boolean.parseBoolean(c[1]);
            // Each channel gets its own server, named after the channel class, and that name also
            // names the listener's queue.
            int port = server("ch-" + c[0], c[0], XMLPackager.class.getName(), "org.jpos.jpts.Dispatcher");
            byte[] reply = exchange(port, frame(echo.getBytes(StandardCharsets.UTF_8), lowFirst), lowFirst);
            ISOMsg m = new ISOMsg();
            m.setPackager(new XMLPackager());
            m.unpack(reply);
            // The channel class is the assertion message, so a failing channel is named.
            assertEquals(c[0], "9390", m.getMTI());
            assertEquals(c[0], "000000300", m.getString(127));
        }
    }

    @Test
    public void gtxPackagerLaysOutFieldsByMti() throws Exception {
        int port = server("gtx", ASCII2BChannel.class.getName(), "org.jpos.iso.packager.GTXPackager",
            GtxEcho.class.getName());
        String pad = " ".repeat(45);
        // purchase: MTI "30", then fields 2 (2 digits), 3 (4), 4 (1), 8 (4), 9 (51 chars)
        byte[] purchase = concat("30".getBytes(), new byte[] { 6, 5 }, new byte[] { 0, 0, 1, 2 }, new byte[] { 7 },
            new byte[] { 1, 5, 0, 0 }, ("BILL01" + pad).getBytes());
        // GtxEcho sends back the parsed message, so equal bytes show the packager repacks what it
        // unpacked; the bytes 6 and 5 of field 2 read back as "65".
        assertArrayEquals(purchase, exchange(port, frame(purchase, false), false));
        ISOMsg m = GtxEcho.last;
        assertEquals("30", m.getMTI());
        assertEquals("65", m.getString(2));
        assertEquals("0012", m.getString(3));
        assertEquals("7", m.getString(4));
        assertEquals("1500", m.getString(8));
        assertEquals("BILL01" + pad, m.getString(9));

        // MTI 20 carries fields 2, 3, 4 and 8 but not 9, and MTI 10 ends after field 4.
        byte[] balance = concat("20".getBytes(), new byte[] { 1, 2 }, new byte[] { 0, 0, 0, 9 }, new byte[] { 3 },
            new byte[] { 0, 2, 5, 0 });
        assertArrayEquals(balance, exchange(port, frame(balance, false), false));
        assertEquals("0250", GtxEcho.last.getString(8));
        assertFalse(GtxEcho.last.hasField(9));

        byte[] connection = concat("10".getBytes(), new byte[] { 0, 7 }, new byte[] { 0, 0, 0, 1 }, new byte[] { 4 });
        assertArrayEquals(connection, exchange(port, frame(connection, false), false));
        assertEquals("4", GtxEcho.last.getString(4));
        assertFalse(GtxEcho.last.hasField(8));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.writeBytes(p);
        return out.toByteArray();
    }

    /** Sends back what it receives, packed again. */
    public static class GtxEcho implements org.jpos.iso.ISORequestListener {
        /**
         * Volatile because process runs on the server's thread while the test thread reads it.
         */
        static volatile ISOMsg last;
        public boolean process(org.jpos.iso.ISOSource source, ISOMsg m) {
            last = m;
            try {
                source.send(m);
            } catch (Exception e) {
                // process cannot throw checked exceptions, so a failed send is wrapped.
                throw new IllegalStateException(e);
            }
            return true;
        }
    }
}
