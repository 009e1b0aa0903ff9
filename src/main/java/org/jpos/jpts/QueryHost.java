/*
 * Sends the request stored in the context under a configured name to the mux of the transaction's
 * ds, and stores the reply under another configured name. The ds comes from the TRANLOG, or else
 * from default-ds, and the mux is looked up as 'mux.' plus that ds. Before sending, it waits up to
 * wait-timeout for a connection and refuses once more than threshold ms have passed since
 * TIMESTAMP. With continuations the transaction pauses until responseReceived or expired resumes
 * it. Otherwise the call blocks, and a null reply fails with host.unreachable, after queueing a
 * reversal to the ds's SAF if that is enabled.
 */
package org.jpos.jpts;

import java.util.Date;

import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.ee.TranLog;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOResponseListener;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.MUX;
import org.jpos.saf.SAF;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.space.SpaceUtil;
import org.jpos.transaction.Context;
import org.jpos.util.NameRegistrar;

public class QueryHost extends JPTSTxnSupport implements ISOResponseListener {
    long timeout;
    long waitTimeout;
    long threshold;
    Space psp;
    String requestName;
    String responseName;
    String defaultDS;
    boolean reverseOnTimeout;
    private boolean continuations;
    /**
     * Carries the mux name from doPrepare to expired for its error text. Both callbacks remove it.
     */
    private static final String MUX_NAME_CTX_KEY = "__this_muxName";

    public static final long DEFAULT_TIMEOUT = 30 * 1000L;
    public static final long DEFAULT_WAIT_TIMEOUT = 1 * 1000L;
    public static final long DEFAULT_THRESHOLD = 15 * 1000L;
    public static final int RETRANSMISSIONS = 3;

    public QueryHost() {
        super();
    }

    protected int doPrepare(long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get("TRANLOG");
        String ds = tl.getDs() != null ? tl.getDs() : defaultDS;
        String muxName = "mux." + ds;

        assertNotNull(ds, "unconfigured.endpoint", "no DS in Tranlog and no default-ds configured");

        MUX mux = (MUX) NameRegistrar.getIfExists(muxName);
        assertNotNull(mux, "unconfigured.endpoint", muxName + " not registered");
        ISOMsg m = (ISOMsg) ctx.get(requestName);
        assertNotNull(m, "bad.data", requestName + " is null");

        // When the mux is not connected or the transaction is already late, nothing is sent and
        // the last line throws.
        if (isConnected(mux) && !isReachingTimeout(ctx)) {
            if (continuations) {
                ctx.put(MUX_NAME_CTX_KEY, muxName);
                mux.request(m, timeout, this, ctx);
                // PAUSE parks the transaction until a callback calls ctx.resume. NO_JOIN keeps
                // this participant out of commit and abort.
                return PREPARED | PAUSE | NO_JOIN;
            } else {
                // Blocks for up to timeout ms, 30000 by default. A null result means no reply
                // arrived in time.
                ISOMsg resp = mux.request(m, timeout);
                if (resp != null) {
                    ctx.put(responseName, resp);
                    return PREPARED|NO_JOIN;
                }
            }
            // Reached only in blocking mode after a null reply. An Exception during the reversal
            // is only logged, and any other Throwable becomes the same host.unreachable failure
            // that follows.
            try {
                if (reverseOnTimeout) {
                    SAF saf = SAF.getSAF("saf." + ds);
                    ISOMsg rev = getReversal(m);
                    if (rev != null) {
                        saf.send(rev);
                        ctx.put("REVERSED", Boolean.TRUE );
                    }
                 }
            } catch (Exception ex) {
                ctx.log("Exception when generating Reversal");
                ctx.log(ex.getMessage());
                ctx.log(ex.getCause());
            } catch (Throwable th) {
                throw new BLException("host.unreachable", "Timeout; " + muxName + " did not respond");
            }
            throw new BLException("host.unreachable", "Timeout; " + muxName + " did not respond");
        }
        throw new BLException("host.unreachable", muxName + " is not connected");
    }

    //Method only used when continuations = true
    public void responseReceived(ISOMsg resp, Object handBack) {
        Context ctx = (Context) handBack;
        ctx.put(responseName, resp);
        ctx.remove(MUX_NAME_CTX_KEY);
        ctx.resume();
    }

    //Method only used when continuations = true
    public void expired(Object handBack) {
        Context ctx = (Context) handBack;
        // Falls back to the text 'mux' when the key is absent.
        String muxName = (String) ctx.get(MUX_NAME_CTX_KEY, "mux");
        setResultCode(ctx, "host.unreachable", "Timeout; " + muxName + " did not respond");
        ctx.remove(MUX_NAME_CTX_KEY);
        // forceAbort sends the resumed transaction down the abort path even though prepare
        // returned PREPARED.
        ctx.getPausedTransaction().forceAbort();
        ctx.resume();
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        timeout = cfg.getLong("timeout", DEFAULT_TIMEOUT);
        waitTimeout = cfg.getLong("wait-timeout", DEFAULT_WAIT_TIMEOUT);
        threshold = cfg.getLong("threshold", DEFAULT_THRESHOLD);
        continuations = cfg.getBoolean("continuations", true);
        // Holds the sequence counters that getStan reads.
        psp = SpaceFactory.getSpace(cfg.get("space", "jdbm:sequencers:log/sequencers"));

        requestName = cfg.get("request", null);

        if (requestName == null)
            throw new ConfigurationException("request property name is null");

        responseName = cfg.get("response", null);

        if (responseName == null)
            throw new ConfigurationException("response property name is null");

        defaultDS = cfg.get("default-ds", null);
        reverseOnTimeout = cfg.getBoolean("reverse-on-timeout", false);
    }

    /**
     * Field 56 of the reversal is the original MTI followed by fields 11, 12 and 32. With MTI 2100
     * and STAN 000123 it begins '2100000123'. An absent field is appended as the text null.
     */
    protected ISOMsg getReversal(ISOMsg m) throws ISOException {
        ISOMsg rev = (ISOMsg) m.clone();
        rev.setMTI(getReversalMTI());
        StringBuilder sb = new StringBuilder();
        sb.append(m.getMTI());
        sb.append(m.getString(11));
        sb.append(m.getString(12));
        sb.append(m.getString(32));
        rev.set(56, sb.toString());
        return fixupSAFMessage(rev); // allow subclasses to override
    }

    protected ISOMsg fixupSAFMessage(ISOMsg m) throws ISOException {
        return (m);
    }

    protected String getReversalMTI() {
        return "2420";
    }

    /**
     * Takes the next counter value modulo 1000000, which gives 0 to 999999, and draws once more on
     * 0. For example, counter 2000000 gives 0, and the next draw, 2000001, gives 1, padded to
     * '000001'.
     */
    protected String getStan(String stanKey) throws ISOException {
        long stan = SpaceUtil.nextLong(psp, stanKey) % 1000000L;
        if (stan == 0L)
            stan = SpaceUtil.nextLong(psp, stanKey) % 1000000L;
        return ISOUtil.zeropad(Long.toString(stan), 6);
    }

    /**
     * Needs a Date under TIMESTAMP. With a start at 10:00:00 and now at 10:00:16, 16000 ms exceeds
     * the default threshold of 15000, so the result is true.
     */
    protected boolean isReachingTimeout(Context ctx) {
        long start = ((Date) ctx.get("TIMESTAMP")).getTime();
        long now = System.currentTimeMillis();
        boolean rc = now - start > threshold;
        if (rc) {
            ctx.log("Message reaching timeout - not sending to remote station");
            ctx.log((now - start) + "ms elapsed so far - threshold=" + threshold);
        }
        return rc;
    }

    /**
     * Checks immediately, then polls every 500 ms until waitTimeout has passed. With the default
     * of 1000 ms that is at most three checks. The local timeout is this deadline, not the request
     * timeout.
     */
    protected boolean isConnected(MUX mux) {
        if (mux.isConnected())
            return true;

        long timeout = System.currentTimeMillis() + waitTimeout;
        while (System.currentTimeMillis() < timeout) {
            if (mux.isConnected())
                return true;
            ISOUtil.sleep(500);
        }
        return false;
    }

}
