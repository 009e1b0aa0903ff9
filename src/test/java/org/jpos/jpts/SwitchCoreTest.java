/*
 * Integration tests for the switch core. Requests go through RunningSwitch, and the TranLog rows
 * they leave are read back from the database by STAN, polling because the row may not exist yet
 * when the call returns. Participants such as SelectDS, FindOriginal and CreateDSRequest are also
 * run alone through prepare, which builds each one from key/value configuration and then commits
 * and closes any DB it leaves in the context. Other tests cover the capture date cutover,
 * approvals and declines by the destination, reversals, and the stored reversal when the
 * destination is stopped.
 */
package org.jpos.jpts;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.PessimisticLockException;

import org.hibernate.HibernateException;
import org.jpos.RunningSwitch;
import org.jpos.core.SimpleConfiguration;
import org.jpos.ee.Batch;
import org.jpos.ee.CaptureDate;
import org.jpos.ee.CardProduct;
import org.jpos.ee.CardProductManager;
import org.jpos.ee.DB;
import org.jpos.ee.TranLog;
import org.jpos.ee.TranLogBatch;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.transaction.TransactionParticipant;
import org.jpos.transaction.TxnSupport;
import org.jpos.junit_support.BaseParticipantTest;
import org.jpos.util.NameRegistrar;
import org.junit.Test;

public class SwitchCoreTest extends BaseParticipantTest {
    /**
     * Builds a request with fixed terminal, merchant and card acceptor data; field 7 is the
     * current time and field 12 a fixed local time. Passing null for amount leaves field 4 out, as
     * the reconciliation and unsupported-request tests do.
     */
    static ISOMsg request(String mti, String stan, String pan, String amount) {
        ISOMsg m = new ISOMsg();
        m.set(0, mti);
        m.set(2, pan);
        m.set(3, "003000");
        m.set(7, ISODate.getDateTime(new Date()));
        m.set(11, stan);
        m.set(12, "20261217101500");
        m.set(41, "TERM0001");
        m.set(42, "MERCHANT0000001");
        m.set("43.2", "SHOP");
        m.set("43.7", "US");
        if (amount != null)
            m.set("4", new ISOAmount(4, 840, new BigDecimal(amount)));
        return m;
    }

    public static TranLog tranLog(String stan) throws Exception {
        // Polls up to 50 times at 100 ms, about five seconds, and returns the first row with that
        // STAN; it fails only when none appears in that time.
        for (int i = 0; i < 50; i++) {
            List<TranLog> l = DB.execWithTransaction(db -> db.session()
                .createQuery("from TranLog where ssStan = :stan", TranLog.class).setParameter("stan", stan).list());
            if (!l.isEmpty())
                return l.get(0);
            Thread.sleep(100);
        }
        throw new AssertionError("no TranLog for STAN " + stan);
    }

    /**
     * The select list is spliced into the query, so values without TranLog getters, such as
     * secureData or cardProduct.name, can be checked by id; the single result holds the columns in
     * select order.
     */
    static Object[] columns(String select, Long id) throws Exception {
        return DB.execWithTransaction(db -> db.session()
            .createQuery("select " + select + " from TranLog t where t.id = :id", Object[].class)
            .setParameter("id", id).getSingleResult());
    }

    @Test
    public void requestsLeaveOneTranLogEach() throws Exception {
        RunningSwitch.send(request("2100", "000000004001", "4111111111111111", "25.00"));
        RunningSwitch.send(request("2200", "000000004002", "4555551234567890", "30.00"));
        TranLog auth = tranLog("000000004001");
        TranLog fin = tranLog("000000004002");
        assertEquals("100.00", auth.getItc());
        assertEquals("200.00", fin.getItc());
        assertEquals(0, new BigDecimal("25.00").compareTo(auth.getAmount()));
        assertEquals("840", auth.getCurrencyCode());
        CaptureDate cd = NameRegistrar.get("capture-date");
        // Only yyyyMMdd is compared: the stored capture date must fall on the day the registered
        // CaptureDate reports.
        assertEquals(ISODate.formatDate(cd.getCaptureDate(), "yyyyMMdd"), ISODate.formatDate(auth.getCaptureDate(), "yyyyMMdd"));
        assertFalse(auth.getCardAcceptor().isEmpty());
        assertEquals("SHOP", auth.getCardAcceptor().toISOMsg().getString(2));
        assertNotNull(auth.getHash());
        assertEquals(auth.getHash(), tranLog("000000004001").getHash());
        assertNull("no clear PAN is stored", auth.getPan());
        // c[0] to c[3] are secureData, kid, duration and the card product name, in that order.
        Object[] c = columns("t.secureData, t.kid, t.duration, t.cardProduct.name", auth.getId());
        assertTrue(((byte[]) c[0]).length > 0);
        assertEquals("bdk.001", c[1]);
        assertTrue((Integer) c[2] >= 0);
        assertEquals("CLASSIC", c[3]);
        assertEquals("BANK", auth.getDs());
        // The second request's PAN resolves to the GOLD product.
        assertEquals("GOLD", columns("t.cardProduct.name, t.ds", fin.getId())[0]);
    }

    @Test
    public void reconciliationStoresItsBatch() throws Exception {
        ISOMsg m = request("2500", "000000004003", null, null);
        m.set("97", new ISOAmount(97, 840, new BigDecimal("150.00")));
        // Even subfields get 1000*(i+1), so 74.0=1000 and 74.10=11000; odd subfields get their
        // index, so 74.1=1 and 74.11=11. The expected 10.00, 110.00, 1 and 11 below equal these
        // values.
        for (int i = 0; i <= 11; i++)
            m.set("74." + i, i % 2 == 0 ? Integer.toString(1000 * (i + 1)) : Integer.toString(i));
        RunningSwitch.send(m);
        TranLog tl = tranLog("000000004003");
        assertEquals("500.00", tl.getItc());
        // The approval number is the id's last six digits, zero padded: id 1234567 gives 234567,
        // and id 42 gives 000042.
        assertEquals(String.format("%06d", tl.getId() % 1000000), tl.getApprovalNumber());
        // The counters are read inside the transaction so they are loaded before the session
        // closes and can be used after it.
        Batch batch = DB.execWithTransaction(db -> {
            Batch b = ((TranLogBatch) db.session().get(TranLog.class, tl.getId())).getBatch();
            b.getReceivedBatchCounters().getCreditAmount();
            return b;
        });
        assertEquals(tl.getId(), batch.getTranLog().getId());
        assertEquals(new BigDecimal("10.00"), batch.getReceivedBatchCounters().getCreditAmount());
        assertEquals(1, batch.getReceivedBatchCounters().getCreditCount());
        assertEquals(new BigDecimal("110.00"), batch.getReceivedBatchCounters().getDebitReversalAmount());
        assertEquals(11, batch.getReceivedBatchCounters().getDebitReversalCount());
    }

    /** Runs a participant configured by key/value pairs, as the transaction manager would, and closes its DB. */
    int prepare(TxnSupport p, Context ctx, String... cfg) throws Exception {
        try {
            return create(p, build(cfg)).prepare(1L, ctx);
        } finally {
            // Runs even when prepare throws, so a DB opened by the participant is committed and
            // closed and not carried into the next case.
            DB db = ctx.remove("DB");
            if (db != null) {
                db.commit();
                db.close();
            }
        }
    }

    @Test
    public void selectDSRoutesByBinRange() throws Exception {
        RunningSwitch.start();
        String[][] cases = { { "4111111111111111", "CLASSIC" }, { "4555551234567890", "GOLD" } };
        for (String[] c : cases) {
            TranLog tl = new TranLog();
            tl.setPan(c[0]);
            Context ctx = createContext("TRANLOG", tl);
            // A resolved PAN yields PREPARED | NO_JOIN and puts the card product and the
            // configured default destination in the context.
            assertEquals(TransactionParticipant.PREPARED | TransactionParticipant.NO_JOIN, prepare(new SelectDS(), ctx, "default-ds", "BANK"));
            assertEquals(c[1], ((org.jpos.ee.CardProduct) ctx.get("CARDPRODUCT")).getName());
            assertEquals("BANK", ctx.get("DS"));
        }
        Context noPan = createContext("TRANLOG", new TranLog());
        // Without a PAN, only the default-ds value is expected in DS.
        prepare(new SelectDS(), noPan, "default-ds", "OTHER");
        assertEquals("OTHER", noPan.get("DS"));

        TranLog unknown = new TranLog();
        unknown.setPan("9999991234567890");
        Context ctx = createContext("TRANLOG", unknown);
        // Masking with PREPARED checks that this one bit is clear; the reason is left in RC.
        assertEquals(0, prepare(new SelectDS(), ctx, "default-ds", "BANK") & TransactionParticipant.PREPARED);
        assertEquals("unknown.cardproduct", ctx.get("RC"));
        assertEquals("GOLD", DB.execWithTransaction(db -> new CardProductManager(db).getCardProduct("4555551234567890", "BANK").getName()));

        // Overrides the factory so the card product lookup throws HibernateException; prepare must
        // still return normally, with RC sys.error.db.
        SelectDS databaseDown = new SelectDS() {
            public CardProductManager generateCardProductManager(Context ctx) {
                return new CardProductManager(null) {
                    public CardProduct getCardProduct(String pan, String ds, String txnType) {
                        throw new HibernateException("database down");
                    }
                };
            }
        };
        ctx = createContext("TRANLOG", unknown);
        assertEquals(0, prepare(databaseDown, ctx, "default-ds", "BANK") & TransactionParticipant.PREPARED);
        assertEquals("sys.error.db", ctx.get("RC"));
    }

    @Test
    public void findOriginalMatchesTheConfiguredFields() throws Exception {
        RunningSwitch.send(request("2200", "000000004010", "4111111111111111", "12.00"));
        TranLog original = tranLog("000000004010");
        DB.execWithTransaction(db -> db.session().createQuery("update TranLog set irc = '0000' where id = :id")
            .setParameter("id", original.getId()).executeUpdate());

        Context ctx = reversalOf("000000004010", "12.00");
        // All five configured fields match, so the original's id is found.
        prepare(new FindOriginal(), ctx, "fields", "original-stan amount currency card localtransactiondate");
        assertEquals(original.getId(), ((TranLog) ctx.get("ORIGINAL_TRANLOG")).getId());

        Context locking = reversalOf("000000004010", "12.00");
        // Called without the helper so the DB, and the row lock it holds, stay open.
        create(new FindOriginal(), build("fields", "original-stan amount currency card localtransactiondate")).prepare(1L, locking);
        DB lockHolder = locking.remove("DB");
        try {
            // A second transaction updating the same row must fail with PessimisticLockException
            // while the lock is held.
            assertThrows(PessimisticLockException.class, () -> DB.execWithTransaction(db -> db.session()
                .createQuery("update TranLog set irc = '0000' where id = :id").setParameter("id", original.getId()).executeUpdate()));
        } finally {
            // Rollback and close release the lock; without them, later queries on this row would
            // meet the held lock.
            lockHolder.rollback();
            lockHolder.close();
        }

        // Amount 13.00 differs from the original's 12.00, so with amount among the fields no
        // original is found.
        Context other = reversalOf("000000004010", "13.00");
        assertEquals(0, prepare(new FindOriginal(), other, "fields", "original-stan amount currency card") & TransactionParticipant.PREPARED);
        assertEquals("original.not.found", other.get("RC"));
    }

    /**
     * The TranLog copies the original's hash, with the given amount and currency 840, and
     * ORIGINAL_TIMESTAMP equals the fixed field 12 value that request sets.
     */
    private Context reversalOf(String stan, String amount) throws Exception {
        TranLog tl = new TranLog();
        tl.setAmount(new BigDecimal(amount));
        tl.setCurrencyCode("840");
        tl.setHash(tranLog(stan).getHash());
        return createContext("TRANLOG", tl, "SS_REQUEST", new ISOMsg(), "ORIGINAL_MTI", "200", "PCODE_TXN_TYPE", "00",
            "ORIGINAL_STAN", stan, "ORIGINAL_TIMESTAMP", ISODate.parseISODate("20261217101500"));
    }

    @Test
    public void captureDateMovesToTheNextDayAfterCutover() throws Exception {
        CaptureDate cd = new CaptureDate();
        // The cutover strings are one minute before and two minutes after now, formatted HH:mm:ss.
        long now = System.currentTimeMillis();
        String passed = new java.text.SimpleDateFormat("HH:mm:ss").format(new Date(now - 60000));
        String coming = new java.text.SimpleDateFormat("HH:mm:ss").format(new Date(now + 120000));
        // Today's date is taken from the same instant as the coming cutover, so both stay on one
        // day near midnight.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new Date(now + 120000));
        cd.setConfiguration(build("cutover", coming));
        assertEquals(today, new java.text.SimpleDateFormat("yyyyMMdd").format(cd.getCaptureDate()));
        cd = new CaptureDate();
        cd.setConfiguration(build("cutover", passed));
        // A cutover that has already passed moves the capture date one CaptureDate.ONEDAY past
        // that instant.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new Date(now - 60000 + CaptureDate.ONEDAY)),
            new java.text.SimpleDateFormat("yyyyMMdd").format(cd.getCaptureDate()));
    }

    @Test
    public void destinationApprovesWithinItsLimitAndDeclinesAbove() throws Exception {
        // 25.00 is approved, while 250.00 below is declined with 1002 and no approval code.
        ISOMsg r = RunningSwitch.request(request("2100", "000000005001", "4111111111111111", "25.00"));
        assertEquals("2110", r.getMTI());
        assertEquals("0000", r.getString(39));
        assertEquals(6, r.getString(38).length());
        assertNotNull(r.getString(37));
        assertEquals(new BigDecimal("25.00"), ((ISOAmount) r.getComponent(4)).getAmount());
        TranLog tl = tranLog("000000005001");
        // The response's approval code and RRN are the ones stored on the TranLog, and the
        // destination STAN is 12 characters long.
        assertEquals(r.getString(38), tl.getApprovalNumber());
        assertEquals(12, tl.getDsStan().length());
        assertEquals(r.getString(37), tl.getDsRrn());
        assertEquals("0000", tl.getIrc());
        Object[] c = columns("t.rc, t.dsRc, t.duration", tl.getId());
        assertEquals("0000", c[0]);
        assertEquals("0000", c[1]);
        assertTrue((Integer) c[2] >= 0);

        r = RunningSwitch.request(request("2100", "000000005002", "4111111111111111", "250.00"));
        assertEquals("1002", r.getString(39));
        assertFalse(r.hasField(38));
    }

    @Test
    public void reversalIsForwardedWithTheOriginalsDataElements() throws Exception {
        ISOMsg fin = request("2200", "000000005010", "4111111111111111", "40.00");
        assertEquals("0000", RunningSwitch.request(fin).getString(39));
        ISOMsg rev = request("2420", "000000005011", "4111111111111111", "40.00");
        // Field 56 names the original: its MTI, STAN and field 12 local time, followed by eleven
        // zeros.
        rev.set(56, "2200" + "000000005010" + fin.getString(12) + "00000000000");
        ISOMsg r = RunningSwitch.request(rev);
        assertEquals("2430", r.getMTI());
        assertEquals("0000", r.getString(39));

        TranLog original = tranLog("000000005010");
        // Runs CreateDSRequest alone over the logged reversal and its original to inspect the
        // message it builds for the destination.
        Context ctx = createContext("TRANLOG", tranLog("000000005011"), "ORIGINAL_TRANLOG", original, "SS_REQUEST", rev);
        prepare(new CreateDSRequest(), ctx);
        ISOMsg ds = ctx.get("DS_REQUEST");
        assertEquals("2420", ds.getMTI());
        // The forwarded field 56 uses the original's destination STAN and transmission date, then
        // 00000 and its acquirer; field 37 takes the original's destination RRN.
        assertEquals("2200" + original.getDsStan() + ISODate.formatDate(original.getTransmissionDate(), "yyyyMMddHHmmss")
            + "00000" + original.getAcquirer(), ds.getString(56));
        assertEquals(original.getDsRrn(), ds.getString(37));
    }

    @Test
    public void unsupportedRequestsAreAnsweredByNotSupported() throws Exception {
        // MTI 2304 without card or amount is answered with 2314 and result invalid.request.
        ISOMsg m = request("2304", "000000005020", null, null);
        ISOMsg r = RunningSwitch.request(m);
        assertEquals("2314", r.getMTI());
        assertEquals("invalid.request", r.getString(39));
    }

    @Test
    public void unreachableDestinationIsReportedAndReversed() throws Exception {
        RunningSwitch.start();
        assertTrue(NameRegistrar.get("mux.BANK") instanceof org.jpos.q2.iso.QMUX);
        assertTrue(NameRegistrar.get("channel.BANK") instanceof org.jpos.jpts.channel.OneShotChannelAdaptorMK2);
        MUXGenerator gen = NameRegistrar.get("muxgen");
        assertEquals(List.of("BANK", "V87BANK"), gen.getChannels());
        assertEquals(com.prisma.prepaidcard.enums.Status.UP, health(gen, com.prisma.prepaidcard.enums.Status.UP));
        // A generator with an empty configuration still builds a mux with the requested name.
        MUXGenerator debugging = new MUXGenerator();
        debugging.setServer(RunningSwitch.start());
        debugging.setConfiguration(new SimpleConfiguration());
        assertEquals("1BANK", debugging.buildMux("1BANK").getName());

        // Stopping the destination makes the generator report REMOTE_DISCONNECTED and requests
        // time out; the finally restarts it so later tests find it running.
        org.jpos.q2.QBean destination = NameRegistrar.get("destination");
        destination.stop();
        try {
            assertEquals(com.prisma.prepaidcard.enums.Status.REMOTE_DISCONNECTED,
                health(gen, com.prisma.prepaidcard.enums.Status.REMOTE_DISCONNECTED));
            ISOMsg r = RunningSwitch.request(request("2100", "000000005030", "4111111111111111", "10.00"));
            assertEquals("Timeout; mux.BANK did not respond", r.getString(63));
            // columns selects rc first, so index 0 is the stored result code.
            assertEquals("host.unreachable", columns("t.rc, t.id", tranLog("000000005030").getId())[0]);

            RunningSwitch.request(request("2200", "000000005031", "4111111111111111", "10.00"));
            // The unanswered financial request leaves a 2420 in the saf.BANK queue, read here with
            // rdp without removing it; its field 56 starts with 2200 and the destination STAN.
            ISOMsg reversal = (ISOMsg) org.jpos.space.SpaceFactory.getSpace().rdp("saf.BANK");
            assertEquals("2420", reversal.getMTI());
            assertTrue(reversal.getString(56).startsWith("2200" + tranLog("000000005031").getDsStan()));
        } finally {
            destination.start();
        }
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, stopping once the status matches; the
     * last status read is returned, so a mismatch shows in the caller's assertion.
     */
    private static com.prisma.prepaidcard.enums.Status health(MUXGenerator gen, com.prisma.prepaidcard.enums.Status expected)
        throws InterruptedException {
        com.prisma.prepaidcard.enums.Status s = null;
        for (int i = 0; i < 100 && s != expected; i++, Thread.sleep(100))
            s = gen.report().getStatus();
        return s;
    }
}
