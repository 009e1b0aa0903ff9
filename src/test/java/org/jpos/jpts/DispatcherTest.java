/*
 * Tests for the dispatcher that turns incoming messages into transaction contexts. Each test hands
 * an ISOMsg to Dispatcher.process with a do-nothing source. When the message is accepted, the test
 * takes the resulting Context off the TXN queue of the space named in setUp's configuration. The
 * space field and that configuration must name the same space, or dispatch finds nothing. The file
 * also covers the listener base's missing-queue error and the running switch's answer to an 0380.
 */
package org.jpos.jpts;

import static org.junit.Assert.*;

import org.jpos.core.ConfigurationException;
import org.jpos.core.SimpleConfiguration;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOSource;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.transaction.Context;
import org.junit.Before;
import org.junit.Test;

public class DispatcherTest {
    /**
     * Same space name as the "space" property in setUp, so contexts queued by the dispatcher can
     * be taken here.
     */
    private final Space<String, Object> sp = SpaceFactory.getSpace("tspace:dispatcher-test");
    /**
     * Discards sent messages and always reports connected; the tests only check that this instance
     * is put in the context as SOURCE.
     */
    private final ISOSource source = new ISOSource() {
        public void send(ISOMsg m) {
        }
        public boolean isConnected() {
            return true;
        }
    };
    private Dispatcher dispatcher;

    @Before
    public void setUp() throws Exception {
        dispatcher = new Dispatcher();
        SimpleConfiguration cfg = new SimpleConfiguration();
        cfg.put("prefix", "org.jpos.jpts.Incoming_");
        cfg.put("space", "tspace:dispatcher-test");
        cfg.put("queue", "TXN");
        cfg.put("station", "CMF");
        dispatcher.setConfiguration(cfg);
    }

    /**
     * Takes field/value pairs, e.g. msg("0", "0800", "70", "301") sets MTI 0800 and field 70 to
     * 301; an odd count throws ArrayIndexOutOfBoundsException on the missing last value.
     */
    private static ISOMsg msg(String... fields) {
        ISOMsg m = new ISOMsg();
        for (int i = 0; i < fields.length; i += 2)
            m.set(fields[i], fields[i + 1]);
        return m;
    }

    /**
     * Requires process to accept the message and a Context to be waiting on TXN; inp does not
     * block, so the context must already be queued when process returns.
     */
    private Context dispatch(ISOMsg m) {
        assertTrue(dispatcher.process(source, m));
        Context ctx = (Context) sp.inp("TXN");
        assertNotNull("queued", ctx);
        return ctx;
    }

    @Test
    public void queuesRequestsWithTheirTxnName() {
        ISOMsg m = msg("0", "0200", "3", "003000", "11", "000000000001");
        Context ctx = dispatch(m);
        // MTI 0200 with processing code 003000 is expected to become TXNNAME 200.00.
        assertEquals("200.00", ctx.getString("TXNNAME"));
        assertSame(m, ctx.get("SS_REQUEST"));
        assertSame(source, ctx.get("SOURCE"));
        assertEquals("CMF", ctx.get("SS"));
        assertNotNull(ctx.get("TIMESTAMP"));
        // The trace id begins with station, MTI and STAN, joined by dashes.
        assertTrue(ctx.getString("TRACE_ID").startsWith("CMF-0200-000000000001-"));

        // The name is the MTI without its leading digit plus a code: 2100 with 000000 gives
        // 100.00, 0800 with field 70 gives 800.301, and 0304 with fields 24 and 101 gives
        // 304.301.ABC.
        assertEquals("100.00", dispatch(msg("0", "2100", "3", "000000")).getString("TXNNAME"));
        assertEquals("800.301", dispatch(msg("0", "0800", "70", "301")).getString("TXNNAME"));
        assertEquals("304.301.ABC", dispatch(msg("0", "0304", "24", "301", "101", "ABC")).getString("TXNNAME"));
    }

    @Test
    public void keepsTheOriginalNamedByField111() {
        ISOMsg original = msg("0", "0200");
        // The original is stored in the default space under the key that field 111 carries.
        SpaceFactory.getSpace().out("orig-key", original);
        Context ctx = dispatch(msg("0", "0420", "3", "000000", "111", "orig-key"));
        assertSame(original, ctx.get("SS_REQUEST_ORIGINAL"));
        // rdp still finds it, so the dispatcher reads the original without removing it.
        assertSame(original, SpaceFactory.getSpace().rdp("orig-key"));
    }

    @Test
    public void leavesUnknownAndUnhandledMessages() {
        // 0810 and 0999 are refused; an empty message is accepted yet nothing is queued, as the
        // final inp checks.
        assertFalse(dispatcher.process(source, msg("0", "0810")));
        assertFalse(dispatcher.process(source, msg("0", "0999")));
        assertTrue(dispatcher.process(source, new ISOMsg()));
        assertNull(sp.inp("TXN"));
    }

    @Test
    public void listenerWithoutQueueFailsItsConfiguration() {
        SimpleConfiguration cfg = new SimpleConfiguration();
        cfg.put("space", "tspace:dispatcher-test");
        try {
            new IncomingSupport().setConfiguration(cfg);
            fail("configured without queue");
        } catch (ConfigurationException e) {
            assertEquals("queue property not specified", e.getMessage());
        }
    }

    @Test
    public void stationAnswersEchoTestAt380() throws Exception {
        // STAN 000000123456 comes back in field 127 as its last nine digits, 000123456, and field
        // 35 is not echoed.
        ISOMsg r = org.jpos.RunningSwitch.request(msg("0", "0380", "11", "000000123456", "35", "4111111111111111=2512"));
        assertEquals("9390", r.getMTI());
        assertEquals("0000", r.getString(39));
        assertEquals("0", r.getString(62));
        assertEquals("000123456", r.getString(127));
        assertFalse(r.hasField(35));
    }
}
