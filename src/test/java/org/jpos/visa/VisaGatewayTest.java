/*
 * End-to-end tests for the gateway on VISA_PORT and for the mock port VISA_MOCK_PORT. Each test
 * builds a message, sends it over a VAPChannel whose packager is loaded from packager/visa.xml,
 * and checks the single reply. Some tests also wait for text in q2.log to see what reached the
 * core.
 */
package org.jpos.visa;

import static org.junit.Assert.*;

import java.util.Date;

import org.jpos.RunningSwitch;
import org.jpos.core.SimpleConfiguration;
import org.jpos.iso.BinaryPrefixer;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.channel.VAPChannel;
import org.jpos.iso.header.BASE1Header;
import org.jpos.iso.packager.GenericPackager;
import org.jpos.tlv.TLVList;
import org.jpos.visa.mapper.SimpleIsoMsgMapper;
import org.jpos.visa.packager.DataSet;
import org.jpos.visa.packager.DataSetField;
import org.junit.Test;

public class VisaGatewayTest {
    static final int VISA_PORT = 10500;
    static final int VISA_MOCK_PORT = 10501;

    static GenericPackager packager() throws ISOException {
        GenericPackager p = new GenericPackager();
        SimpleConfiguration cfg = new SimpleConfiguration();
        cfg.put("packager-config", "jar:packager/visa.xml");
        p.setConfiguration(cfg);
        return p;
    }

    /**
     * Calls RunningSwitch.start, opens a new connection per call and disconnects in finally, so
     * each test gets one reply on its own connection. A default header is added only when the
     * message has none, so a custom header, as in the reject test, is kept.
     */
    static ISOMsg request(int port, ISOMsg m) throws Exception {
        RunningSwitch.start();
        VAPChannel channel = new VAPChannel();
        channel.setHost("localhost", port);
        channel.setPackager(packager());
        channel.connect();
        try {
            if (m.getISOHeader() == null)
                m.setHeader(new BASE1Header("000000", "123456"));
            channel.send(m);
            return channel.receive();
        } finally {
            channel.disconnect();
        }
    }

    /**
     * Field 37 is six zeros plus the STAN; fields 12 and 13 are the current time and date; fields
     * 4 and 6 both carry the amount, and 19, 49 and 51 the currency.
     */
    static ISOMsg authorization(String stan, String amount, String currency) throws Exception {
        Date now = new Date();
        ISOMsg m = new ISOMsg();
        m.set(0, "0100");
        m.set(2, "4111111111111111");
        m.set(3, "003000");
        m.set(4, amount);
        m.set(6, amount);
        m.set(7, ISODate.getDateTime(now));
        m.set(10, "61000000");
        m.set(11, stan);
        m.set(12, ISODate.formatDate(now, "HHmmss"));
        m.set(13, ISODate.formatDate(now, "MMdd"));
        m.set(19, currency);
        m.set(22, "0510");
        m.set(25, "00");
        m.set(32, "12345");
        m.set(37, "000000" + stan);
        m.set(41, "TERM0001");
        m.set(42, "MERCHANT0000001");
        m.set(43, "SUPERMERCADO CENTRAL     BUENOS AIRES AR");
        m.set(49, currency);
        m.set(51, currency);
        // Field 55 is the byte 01, then a two-byte binary length of the TLV data, then the TLV
        // bytes.
        TLVList chip = new TLVList();
        chip.append(0x9F26, "1122334455667788");
        chip.append(0x9F27, "80");
        byte[] tlv = chip.pack();
        byte[] len = new byte[2];
        BinaryPrefixer.BB.encodeLength(tlv.length, len);
        m.set(55, ISOUtil.hex2byte("01" + ISOUtil.hexString(len) + ISOUtil.hexString(tlv)));
        m.set("60.1", "5");
        m.set("60.7", "00");
        m.set("62.1", "Y");
        m.set("62.21", "0012");
        m.set("62.22", "0305");
        DataSetField f104 = new DataSetField(104);
        // Data set 67 holds ASCII subtags 01 and 02.
        DataSet installments = new DataSet("67");
        installments.addAscii("01", "PLAN");
        installments.addAscii("02", "306");
        f104.add(installments);
        m.set(f104);
        m.set("126.10", "11 123");
        return m;
    }

    @Test
    public void authorizationGoesThroughTheCore() throws Exception {
        ISOMsg r = request(VISA_PORT, authorization("700001", "000000002500", "840"));
        assertEquals("0110", r.getMTI());
        assertEquals("00", r.getString(39));
        assertEquals(6, r.getString(38).length());
        assertEquals("700001", r.getString(11));
        assertEquals("000000002500", r.getString(4));
        assertEquals("2", r.getString("44.8"));
        assertEquals("M", r.getString("44.10"));
        byte[] f55 = r.getBytes(55);
        assertEquals("01", ISOUtil.byte2hex(f55, 0, 1));
        TLVList tlv = new TLVList();
        // Skips the leading byte and the two-byte length so only the TLV data is parsed.
        tlv.unpack(java.util.Arrays.copyOfRange(f55, 3, f55.length));
        assertTrue(tlv.toString().startsWith("91="));
        assertTrue(tlv.toString().endsWith("3030"));
        DataSet plan = ((DataSetField) r.getComponent(104)).getDataSet("67");
        // The returned plan data set is expected to carry a 64-character value at tag 6 and a
        // value starting with 06 at tag 5.
        assertEquals(64, plan.getAsciiValueForTLV(6).length());
        assertEquals("06", plan.getAsciiValueForTLV(5).substring(0, 2));
    }

    @Test
    public void partialApprovalRewritesTheAmounts() throws Exception {
        for (String currency : new String[] { "032", "840" }) {
            // The STAN is 70000 plus the currency's first digit: 700000 for 032 and 700008 for
            // 840. An amount of 15000 is cut to 10000 with result 10, in fields 4 and 6 and in
            // field 54.
            ISOMsg r = request(VISA_PORT, authorization("70000" + currency.charAt(0), "000000015000", currency));
            assertEquals("10", r.getString(39));
            assertEquals("000000010000", r.getString(4));
            assertEquals("000000010000", r.getString(6));
            assertEquals("0057" + currency + "C000000010000", r.getString(54));
        }
    }

    @Test
    public void otherAndReplacementAmountsReachTheCore() throws Exception {
        ISOMsg m = authorization("700007", "000000002500", "840");
        m.set(51, "032");
        // The awaited log text contains currency 032 from field 51 and 000000001000, the second
        // twelve digits of field 61; the 19.99 amount matches the leading 000000001999 of field
        // 95.
        m.set(61, "000000000500000000001000");
        m.set(95, "000000001999000000000000000000000000000000");
        assertEquals("0110", request(VISA_PORT, m).getMTI());
        String log = RunningSwitch.awaitLog("q2.log", "30400322C000000001000");
        assertTrue(log.contains("30400322C000000001000"));
        assertTrue(log.contains("<field id=\"1\" currency=\"840\" type=\"amount\" value=\"19.99\"/>"));
    }

    @Test
    public void mapperCopiesIntoAnotherMessage() throws Exception {
        ISOMsg request = authorization("700008", "000000002500", "840");
        ISOMsg response = new ISOMsg();
        // Maps field 11 of the request onto field 11 of the empty response.
        new SimpleIsoMsgMapper("11", "11").accept(request, response);
        assertEquals("700008", response.getString(11));
    }

    @Test
    public void reversalAndEcho() throws Exception {
        ISOMsg rev = authorization("700003", "000000002500", "840");
        // The same message, sent as an 0400 reversal.
        rev.setMTI("0400");
        assertEquals("0410", request(VISA_PORT, rev).getMTI());

        ISOMsg echo = new ISOMsg();
        echo.set(0, "0800");
        echo.set(7, ISODate.getDateTime(new Date()));
        echo.set(11, "700004");
        echo.set(70, "301");
        ISOMsg r = request(VISA_PORT, echo);
        assertEquals("0810", r.getMTI());
        assertEquals("00", r.getString(39));
        assertEquals("301", r.getString(70));
    }

    @Test
    public void rejectedHeaderIsLoggedWithItsRejectCode() throws Exception {
        // The header is 26 bytes: the first 22 come from a packed BASE1Header, byte 0 is set to
        // 26, the array's size, and the last two bytes, 0x05 and 0x01, appear in the log as REJECT
        // CODE: 0501.
        byte[] header = new byte[26];
        System.arraycopy(new BASE1Header("000000", "123456").pack(), 0, header, 0, 22);
        header[0] = 26;
        header[24] = 0x05;
        header[25] = 0x01;
        ISOMsg echo = new ISOMsg();
        echo.set(0, "0800");
        echo.set(11, "700006");
        echo.setHeader(header);
        assertEquals("0810", request(VISA_PORT, echo).getMTI());
        assertTrue(RunningSwitch.awaitLog("q2.log", "REJECT CODE: 0501").contains("REJECT CODE: 0501"));
    }

    @Test
    public void mockIssuerApprovesWithoutTheCore() throws Exception {
        // Both 0100 and 0400 sent to the mock port get result 00 and a six-digit field 38.
        for (String mti : new String[] { "0100", "0400" }) {
            ISOMsg m = authorization("700005", "000000002500", "840");
            m.setMTI(mti);
            ISOMsg r = request(VISA_MOCK_PORT, m);
            assertEquals("00", r.getString(39));
            assertTrue(r.getString(38).matches("\\d{6}"));
        }
    }
}
