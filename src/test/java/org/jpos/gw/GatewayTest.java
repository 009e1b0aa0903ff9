/*
 * Tests the gateway between V87 messages and the switch core, end to end and piece by piece. v87
 * builds a request stamped with the current time. RunningSwitch.request sends it to the V87
 * station or the legacy station, and the test checks the reply and the TranLog row found through
 * SwitchCoreTest. Other tests call the adapters and TranslatePin directly on hand-built messages.
 * The last test watches space entries of the logon manager while the destination is stopped and
 * restarted.
 */
package org.jpos.gw;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import javax.crypto.Cipher;

import org.jdom2.Element;
import org.jpos.RunningSwitch;
import org.jpos.core.SimpleConfiguration;
import org.jpos.ee.TranLog;
import org.jpos.gw.adapters.MtiAndPCodeAdapter;
import org.jpos.gw.adapters.V87AdditionalAmountsAdapter;
import org.jpos.gw.adapters.V87AndV93AmountAdapter;
import org.jpos.gw.adapters.V87PDCAdapter;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.PosDataCode;
import org.jpos.jpts.SwitchCoreTest;
import org.jpos.q2.QBean;
import org.jpos.security.SecureDESKey;
import org.jpos.security.SecureKeyStore;
import org.jpos.space.SpaceFactory;
import org.jpos.transaction.Context;
import org.jpos.transaction.TransactionParticipant;
import org.jpos.util.NameRegistrar;
import org.junit.Test;

public class GatewayTest {
    static final int V87_PORT = RunningSwitch.V87_PORT;
    static final int V87_LEGACY_PORT = 10401;

    /**
     * Fields 7, 12 and 13 come from one Date so they agree; field 35 joins pan and fixed data with
     * "=", and pcode goes to field 3 as given.
     */
    static ISOMsg v87(String mti, String stan, String pan, String amount, String pcode) {
        Date now = new Date();
        ISOMsg m = new ISOMsg();
        m.set(0, mti);
        m.set(3, pcode);
        m.set(4, amount);
        m.set(7, ISODate.getDateTime(now));
        m.set(11, stan);
        m.set(12, ISODate.formatDate(now, "HHmmss"));
        m.set(13, ISODate.formatDate(now, "MMdd"));
        m.set(18, "5411");
        m.set(22, "021");
        m.set(35, pan + "=28121010000000000000");
        m.set(41, "TERM0001");
        m.set(42, "MERCHANT0000001");
        m.set(43, "SUPERMARKET              BUENOS AIRES AR");
        m.set(49, "840");
        return m;
    }

    @Test
    public void v87RequestsGoThroughTheCoreToTheV87Destination() throws Exception {
        // An approved 25.00 purchase must keep its STAN and amount and return a six-character
        // approval code in field 38.
        ISOMsg r = RunningSwitch.request(V87_PORT, v87("0200", "600001", "5111111111111118", "000000002500", "003000"));
        assertEquals("0210", r.getMTI());
        assertEquals("00", r.getString(39));
        assertEquals("600001", r.getString(11));
        assertEquals("000000002500", r.getString(4));
        assertEquals(6, r.getString(38).length());
        // The row is found by the STAN padded to twelve digits: 600001 becomes 000000600001.
        TranLog tl = SwitchCoreTest.tranLog("000000600001");
        assertEquals("V87BANK", tl.getDs());
        // compareTo ignores scale, so 25.00 matches the stored amount whatever its scale; field 4
        // value 000000002500 must be recorded as 25.00.
        assertEquals(0, new BigDecimal("25.00").compareTo(tl.getAmount()));
        // Entry mode 021 must be stored as magnetic stripe with track 2 present.
        PosDataCode pdc = PosDataCode.valueOf(tl.getPosDataCode());
        assertTrue(pdc.hasReadingMethods(PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue()
            | PosDataCode.ReadingMethod.TRACK2_PRESENT.intValue()));

        // The same card on a 0100 for 250.00 is declined with 51 and carries no approval code.
        r = RunningSwitch.request(V87_PORT, v87("0100", "600002", "5111111111111118", "000000025000", "003000"));
        assertEquals("0110", r.getMTI());
        assertEquals("51", r.getString(39));
        assertFalse(r.hasField(38));
    }

    @Test
    public void coreDeclinesAreMappedAndUnknownTransactionsRejected() throws Exception {
        // A different card for 250.00 also ends with 51, and a card starting with 6 gets 96.
        ISOMsg r = RunningSwitch.request(V87_PORT, v87("0200", "600010", "4111111111111111", "000000025000", "003000"));
        assertEquals("51", r.getString(39));
        r = RunningSwitch.request(V87_PORT, v87("0200", "600011", "6111111111111111", "000000002500", "003000"));
        assertEquals("96", r.getString(39));

        // With the unknown processing code 990000 the reply is still a 0210 with 1804 in field 39,
        // and the abort must reach alerts.log.
        r = RunningSwitch.request(V87_PORT, v87("0200", "600012", "5111111111111118", "000000002500", "990000"));
        assertEquals("0210", r.getMTI());
        assertEquals("1804", r.getString(39));
        // Waits for this request's STAN in alerts.log, since the alert may be written after the
        // reply arrives.
        String alerts = RunningSwitch.awaitLog("alerts.log", "<field id=\"11\" value=\"600012\"/>");
        assertTrue(alerts.contains("<field id=\"11\" value=\"600012\"/>"));
        assertTrue(alerts.contains("ALERT gw-source gw-source.NotifyAbortToELK abort"));
    }

    @Test
    public void deprecatedConvertersAnswerToo() throws Exception {
        // The legacy station must approve the same purchase keeping amount and currency 840,
        // record ITC 200.00, and log the Outgoing participant as PREPARED.
        ISOMsg r = RunningSwitch.request(V87_LEGACY_PORT, v87("0200", "600020", "5111111111111118", "000000002500", "003000"));
        assertEquals("0210", r.getMTI());
        assertEquals("00", r.getString(39));
        assertEquals("000000002500", r.getString(4));
        assertEquals("840", r.getString(49));
        assertEquals("200.00", SwitchCoreTest.tranLog("600020").getItc());
        assertTrue(RunningSwitch.awaitLog("q2.log", "prepare: org.jpos.gw.Outgoing PREPARED").contains("prepare: org.jpos.gw.Outgoing PREPARED"));

        // A 0800 with field 70 set to 301 must be answered with a 0810.
        ISOMsg echo = new ISOMsg();
        echo.set(0, "0800");
        echo.set(7, ISODate.getDateTime(new Date()));
        echo.set(11, "600021");
        echo.set(70, "301");
        assertEquals("0810", RunningSwitch.request(V87_LEGACY_PORT, echo).getMTI());
    }

    @Test
    public void adaptersMapWhatTheDescriptorsLeaveOut() throws Exception {
        // Without field 3, the additional-amounts adapter must leave field 54 unset, whether the
        // third argument is the message itself or null.
        ISOMsg v87 = v87("0800", "600030", "5111111111111118", "000000002500", "003000");
        v87.unset(3);
        ISOMsg result = new ISOMsg();
        new V87AdditionalAmountsAdapter().fromCMF(result, v87, v87, new Context());
        new V87AdditionalAmountsAdapter().fromCMF(result, v87, null, new Context());
        assertFalse(result.hasField(54));

        // With "0" the CMF MTI 2200 becomes 0200, and the mapping 200.00 to 200.01 turns the
        // request's 003000 into processing code 013000.
        MtiAndPCodeAdapter versionOnly = new MtiAndPCodeAdapter("0");
        versionOnly.addMapping("200.00", "200.01");
        versionOnly.fromCMF(result, v87("2200", "600031", "5111111111111118", "000000002500", "003000"), null, null);
        assertEquals("0200", result.getMTI());
        assertEquals("013000", result.getString(3));
        // Built from a set of ITCs and no version, the adapter still turns 2200 into 0200.
        MtiAndPCodeAdapter mapsOnly = new MtiAndPCodeAdapter(new HashSet<>(Arrays.asList("200.00")), null, null);
        mapsOnly.fromCMF(result, v87("2200", "600032", "5111111111111118", "000000002500", "003000"), null, null);
        assertEquals("0200", result.getMTI());

        // With exclude-defaults and only amount-field 6, field 6 value 000000003000 in currency
        // 032 becomes an ISOAmount of 30.00 in CMF field 6, and field 4 stays unset.
        V87AndV93AmountAdapter amounts = new V87AndV93AmountAdapter();
        amounts.setConfiguration(new Element("adapter").setAttribute("exclude-defaults", "true")
            .addContent(new Element("field").setAttribute("amount-field", "6")));
        ISOMsg cmf = new ISOMsg();
        ISOMsg withBilling = v87("0200", "600033", "5111111111111118", "000000002500", "003000");
        withBilling.set(6, "000000003000");
        withBilling.set(51, "032");
        amounts.toCMF(cmf, withBilling, null, null);
        assertFalse(cmf.hasField(4));
        assertEquals(0, new BigDecimal("30.00").compareTo(((ISOAmount) cmf.getComponent(6)).getAmount()));

        V87PDCAdapter pdc = new V87PDCAdapter();
        Context ctx = new Context();
        // Entry mode 812 must become a POS data code of physical, data-on-file and track 2
        // reading, no verification, e-commerce environment.
        ISOMsg ecommerce = v87("0200", "600034", "5111111111111118", "000000002500", "003000");
        ecommerce.set(22, "812");
        pdc.toCMF(cmf, ecommerce, null, ctx);
        assertArrayEquals(new PosDataCode(PosDataCode.ReadingMethod.PHYSICAL.intValue() | PosDataCode.ReadingMethod.DATA_ON_FILE.intValue()
            | PosDataCode.ReadingMethod.TRACK2_PRESENT.intValue(), PosDataCode.VerificationMethod.NONE.intValue(),
            PosDataCode.POSEnvironment.E_COMMERCE.intValue(), PosDataCode.SecurityCharacteristic.UNKNOWN.intValue()).getBytes(), cmf.getBytes(22));
        // In the other direction, magnetic stripe fallback with online PIN must come out as entry
        // mode 801.
        cmf.set(22, new PosDataCode(PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue() | PosDataCode.ReadingMethod.FALLBACK.intValue(),
            PosDataCode.VerificationMethod.ONLINE_PIN.intValue(), 0, 0).getBytes());
        pdc.fromCMF(result, cmf, null, ctx);
        assertEquals("801", result.getString(22));
    }

    @Test
    public void translatePinReencryptsUnderTheDestinationKey() throws Exception {
        // A PIN block is encrypted under zpk.switch with the local des helper, translated by
        // TranslatePin, then decrypted under zpk.v87bank; it must equal the original. With an
        // unknown destination key, masking the answer with PREPARED must leave ABORTED.
        RunningSwitch.start();
        SecureKeyStore ks = NameRegistrar.get("ks");
        byte[] clear = ISOUtil.hex2byte("041234FFFFFFFFFF");
        ISOMsg m = new ISOMsg();
        m.set(0, "0200");
        m.set(2, "5111111111111118");
        m.set(52, des(Cipher.ENCRYPT_MODE, ks.getKey("zpk.switch"), clear));
        Context ctx = new Context();
        ctx.put("REQUEST", m);
        TranslatePin tp = new TranslatePin();
        SimpleConfiguration cfg = new SimpleConfiguration();
        cfg.put("source-key", "zpk.switch");
        cfg.put("destination-key", "zpk.v87bank");
        tp.setConfiguration(cfg);
        assertEquals(TransactionParticipant.PREPARED, tp.prepare(1L, ctx));
        assertArrayEquals(clear, des(Cipher.DECRYPT_MODE, ks.getKey("zpk.v87bank"), m.getBytes(52)));

        cfg.put("destination-key", "zpk.unknown");
        tp.setConfiguration(cfg);
        assertEquals(TransactionParticipant.ABORTED, tp.prepare(1L, ctx) & TransactionParticipant.PREPARED);
    }

    /**
     * Repeats the key bytes up to 24 for DESede, so a 16-byte key K1 K2 becomes K1 K2 K1; ECB with
     * no padding needs input in 8-byte blocks, as the 8-byte PIN block is.
     */
    private static byte[] des(int mode, SecureDESKey key, byte[] data) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++)
            k[i] = key.getKeyBytes()[i % key.getKeyBytes().length];
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new javax.crypto.spec.SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    @Test
    public void logonManagerLogsOnAndEchoesWhileTheLinkIsUp() throws Exception {
        // The value under v87bank-channel.ready stands for a session: the logon entry must hold
        // that same value and an echo entry must appear. Once the destination is stopped, the
        // ready entry must vanish; after the restart, a new value must appear with a matching
        // logon. The finally restarts the destination even if the link never drops, so later tests
        // still reach the V87 bank.
        RunningSwitch.start();
        String ready = "v87bank-channel.ready";
        Object session = await(ready, null);
        assertEquals(session, await("LOGON_MANAGER_LOGON." + ready, null));
        assertNotNull(await("LOGON_MANAGER_ECHO." + ready, null));

        QBean destination = NameRegistrar.get("destination-v87");
        destination.stop();
        try {
            // Waits up to ten seconds for the ready entry to disappear.
            for (int i = 0; i < 100 && SpaceFactory.getSpace().rdp(ready) != null; i++)
                Thread.sleep(100);
            assertNull("link down", SpaceFactory.getSpace().rdp(ready));
        } finally {
            destination.start();
        }
        Object newSession = await(ready, session);
        assertEquals(newSession, await("LOGON_MANAGER_LOGON." + ready, session));
    }

    /** Waits for key to hold something other than old. */
    private static Object await(String key, Object old) throws InterruptedException {
        // rdp reads without removing, so the entry stays for the program; polls up to 200 times at
        // 100 ms, twenty seconds, then fails naming the key if no new value appeared.
        Object v = null;
        for (int i = 0; i < 200 && (v == null || v.equals(old)); i++, Thread.sleep(100))
            v = SpaceFactory.getSpace().rdp(key);
        assertNotNull(key, v);
        return v;
    }
}
