/*
 * Shared test helpers for decoding and building ISO-8583 messages. unpackRawMessage builds a
 * GenericPackager from basePackager and decodes a hex string through an in-memory TestChannel.
 * When parsing fails, it prints the bytes consumed and not consumed, using the position given in
 * the exception message. getMessage loads an XML-dumped message from the classpath, buildMsg
 * builds a message from key/value pairs and toXML dumps one back to text. checkPrepared and
 * checkAborted test the PREPARED bit of a participant result.
 */
package org.jpos.junit_support;

import static org.jpos.transaction.TransactionConstants.PREPARED;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpos.core.Configuration;
import org.jpos.core.SimpleConfiguration;
import org.jpos.iso.ISOBitMap;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.channel.PostChannel;
import org.jpos.iso.packager.GenericPackager;
import org.jpos.iso.packager.XMLPackager;
import org.junit.Assert;
import org.xml.sax.SAXException;

/**
 * Base class for tests, with helpers to build packagers, configurations and ISO messages
 */
public abstract class BaseTest {
    /**
     * Hex header given to the test channel in unpackRawMessage and placed in front of raw data by
     * prependHeaderAndLength; its ten hex digits are five bytes.
     */
    public String header = "6000000000";
    /**
     * Packager definition passed as packager-config when unpackRawMessage builds its
     * GenericPackager.
     */
    public String basePackager = "jar:packager/visa.xml";


    public TestChannel buildASCIIChannel(String msg) {
        return new TestChannel(msg);
    }

    /**
     * Builds a Q2 like packager
     */
    public GenericPackager build(String packager) throws ISOException {
        GenericPackager toRet = new GenericPackager();

        // GenericPackager reads its field definitions from the packager-config entry of this
        // configuration.
        toRet.setConfiguration(build("packager-config", packager, "packager-logger", "test"));

        return toRet;
    }

    public Configuration build(String... data) {
        // An odd number of arguments fails the test, as does a null key or value; with no
        // arguments the configuration is empty.
        Assert.assertEquals("Invalid config data", 0, data.length % 2);
        SimpleConfiguration sc = new SimpleConfiguration();

        for (int i=0; i<data.length; i=i+2) {
            String key = data[i];
            String val = data[i+1];
            Assert.assertNotNull("Invalid key", key);
            Assert.assertNotNull("Invalid val", val);

            sc.put(key, val);
        }

        return sc;
    }


    /**
     * Receives the message from the test channel and dumps it
     */
    private ISOMsg parseMsg(final TestChannel channel,
                            final GenericPackager packager,
                            final String msg) throws Exception {
        System.out.println("Message dumped");
        System.out.println(msg);

        System.out.println("DUMP:");
        // The hex dump only aids reading test output; decoding is done by the channel, which
        // already holds the same bytes.
        byte[] hexMsg = ISOUtil.hex2byte(msg);
        System.out.println(ISOUtil.hexdump(hexMsg));

        // Header length 0 means the packager reads no header bytes of its own.
        packager.setHeaderLength(0);


        ISOMsg isoMsg = channel.receive();

        System.out.println("Parsed msg: ");
        isoMsg.dump(System.out, "");

        Assert.assertNotNull(isoMsg);

        return isoMsg;
    }

    public Map<String, String> getISOExceptionInfo(ISOException e) {
        // Matches messages such as "x unpacking field=35, consumed=120", capturing the text, field
        // number and byte offset. With no match the map is empty, so callers get null for
        // consumed.
        Pattern pattern = Pattern.compile("(.*) unpacking field=(\\d+), consumed=(\\d+)");
        Matcher matcher = pattern.matcher(e.getMessage());
        Map<String, String> toRet = new HashMap<String, String>();

        if (matcher.find()) {
            toRet.put("msg", matcher.group(1));
            toRet.put("field", matcher.group(2));
            toRet.put("consumed", matcher.group(3));
        }

        return toRet;
    }

    /**
     * consumed is a byte offset into msg. For a 10-byte msg and "4", bytes 4 to 9 are returned as
     * 12 hex characters; null gives "undetermined".
     */
    public String getNotConsumed(byte[] msg, String consumed) {
        if (consumed == null) return "undetermined";

        int consumedParsed = Integer.parseInt(consumed);
        return ISOUtil.hexString(Arrays.copyOfRange(msg, consumedParsed, msg.length));

    }

    /**
     * Counterpart of getNotConsumed: for "4" it returns bytes 0 to 3 of msg as hex.
     */
    public String getConsumed(byte[] msg, String consumed) {
        if (consumed == null) return "undetermined";

        int consumedParsed = Integer.parseInt(consumed);
        return ISOUtil.hexString(Arrays.copyOfRange(msg, 0, consumedParsed));
    }



    /**
     * The resource must exist on the classpath or the test fails. The file is read whole, decoded
     * with an XMLPackager and given a recomputed bitmap.
     */
    public ISOMsg getMessage(String filename) throws IOException, ISOException {
        URL resource =  this.getClass().getClassLoader().getResource(filename);
        Assert.assertNotNull("File " + filename + " not found", resource);

        File f = new File(resource.getFile());

        ISOMsg m = null;
        if (f.canRead()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                // available() is taken as the file size and the bytes are read in one call; a read
                // of zero or fewer bytes fails the test.
                byte[] b = new byte[fis.available()];
                Assert.assertTrue("The file is empty?", fis.read(b) > 0);

                m = new ISOMsg();
                m.setPackager(getDefaultPackager());
                try {
                    m.unpack(b);
                } catch (ISOException e) {
                    // Add the file information
                    throw new ISOException("Error parsing '" + filename + "'", e);
                }
                // Rebuilds the bitmap from the fields actually present after unpacking.
                m.recalcBitMap();
            }
        }

        // null when the file can't be read
        return m;
    }

    private ISOPackager getDefaultPackager() throws ISOException {
        XMLPackager p = new XMLPackager();

        try {
            // These parser features turn off DOCTYPE declarations and external entities; a
            // SAXException while setting them becomes an ISOException.
            p.setXMLParserFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            p.setXMLParserFeature("http://xml.org/sax/features/external-general-entities", false);
            p.setXMLParserFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            throw new ISOException("Error creating XMLPackager", e);
        }

        return p;
    }

    /**
     * Decodes msg, which must be hex in the form the channel reads, such as prependHeaderAndLength
     * output. Any ISOException is always rethrown after the diagnostics.
     */
    protected ISOMsg unpackRawMessage(String msg) throws Exception {
        TestChannel channel = null;
        try {
            GenericPackager gp = build(basePackager);
            channel = buildASCIIChannel(msg);

            gp.setHeaderLength(0);
            channel.setPackager(gp);
            channel.setHeader(header);

            ISOMsg toRet = parseMsg(channel, gp, msg);

            System.out.println("Parsed: ");
            debugMsg(toRet);

            return toRet;
        } catch (ISOException e) {

            // lastMessage is set when the channel creates the message and toUnpack when it starts
            // unpacking. Both can therefore be present after a failure, showing how far decoding
            // got.
            if (channel != null && channel.lastMessage != null) {
                System.out.println("Channel parsed info:");

                debugMsg(channel.lastMessage);

                Map<String, String> parsingInfo = getISOExceptionInfo(e);

                System.out.println("Consumed");
                System.out.println(getConsumed(channel.toUnpack, parsingInfo.get("consumed")));

                System.out.println("Not consumed");
                System.out.println(getNotConsumed(channel.toUnpack, parsingInfo.get("consumed")));
            }

            throw e;
        }

    }

    protected void debugMsg(ISOMsg message) throws ISOException {
        // component -1 holds the bitmap
        ISOBitMap bm = (ISOBitMap) message.getComponent(-1);

        // bm is null when the message carries no bitmap component.
        if (bm != null) {
            System.out.println("Bitmap:");
            bm.dump(System.out, ">>BM >>");
        }

        // Field 0 holds the MTI; getMTI is only called when it is present.
        if (message.hasField(0)) {
            System.out.println("MTI: ");
            System.out.println(">>MTI>>" + message.getMTI());
        }

        message.dump(System.out, ">>MSG>>");
    }

    // bit 1 of the participant result is the PREPARED flag
    protected void checkPrepared(int response) {
        Assert.assertEquals("The doPrepare doesn't return PREPARED", PREPARED, PREPARED & response);
    }

    /**
     * Passes only when the PREPARED bit of response is clear.
     */
    protected void checkAborted(int response) {
        Assert.assertEquals("The doPrepare doesn't return PREPARED", 0, PREPARED & response);
    }

    /**
     * Prefixes four hex digits giving the byte length of header plus raw. With raw of 20 hex chars
     * and the 10-char header, (20 + 10) / 2 = 15, so the result is "000f" + header + raw.
     */
    protected String prependHeaderAndLength(String raw) throws ISOException {
        int length = raw.length();
        length += header.length();
        length /= 2;

        return ISOUtil.padleft(Integer.toHexString(length), 4, '0') + header + raw;
    }

    protected String toXML(final ISOMsg msg) throws Exception {
        // Packager, header and direction are cleared on a clone, so msg itself is not changed by
        // these calls.
        ISOMsg toDump = (ISOMsg) msg.clone();
        toDump.setPackager(null);
        toDump.setHeader((byte[]) null);
        toDump.setDirection(0);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String utf8 = StandardCharsets.UTF_8.name();
        // Autoflush stream in UTF-8; it is closed before the bytes are decoded with the same
        // charset.
        try (PrintStream ps = new PrintStream(baos, true, utf8)) {
            toDump.dump(ps, "");
        }

        return baos.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Keys go through toString. "MTI" sets the MTI; any other key is passed to ISOMsg.set with the
     * value as a String, an ISOComponent, or else cast to byte[]. A value of any other type ends
     * in ClassCastException.
     */
    protected ISOMsg buildMsg(Object... parts) throws ISOException {
        Assert.assertEquals("Invalid ISOMsg data", 0, parts.length % 2);
        ISOMsg sc = new ISOMsg();

        for (int i=0; i<parts.length; i=i+2) {
            String key = parts[i].toString();
            Object val = parts[i+1];
            Assert.assertNotNull("Invalid key", key);
            Assert.assertNotNull("Invalid val", val);

            if (key.equals("MTI")) {
                sc.setMTI(val.toString());
            } else  {
                if (val instanceof String) {
                    sc.set(key, (String) val);
                } else if (val instanceof ISOComponent) {
                    sc.set(key, (ISOComponent) val);
                } else {
                    sc.set(key, (byte[]) val);
                }
            }

        }

        return sc;
    }

    /**
     * PostChannel that reads from an in-memory stream instead of a socket. It keeps the last
     * message created and the raw bytes handed to unpack, for diagnostics.
     */
    public static class TestChannel extends PostChannel {
        public ISOMsg lastMessage;
        public byte[] toUnpack;


        public TestChannel(String message) {
            byte[] originalMsg = ISOUtil.hex2byte(message);
            ByteArrayInputStream bais = new ByteArrayInputStream(originalMsg);

            // serverIn is the stream receive reads from, here the hex-decoded message.
            this.serverIn = new DataInputStream(bais);
        }

        protected ISOMsg createMsg () {
            // Kept as soon as it is created, before any field is parsed, so a partly filled
            // message is still available after an error.
            lastMessage = super.createMsg();

            return lastMessage;
        }

        public boolean isConnected () {
            // Reports connected so receive reads the in-memory stream without any connect step.
            return true;
        }

        protected void unpack (ISOMsg m, byte[] b) throws ISOException {
            // Stored before super.unpack so the bytes remain available if unpacking throws.
            this.toUnpack = b;

            super.unpack(m, b);
        }
    }


}
