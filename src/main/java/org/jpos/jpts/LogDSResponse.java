/*
 * Writes the downstream outcome into the TranLog held in the context. With a DS_RESPONSE it copies
 * the response code, RRNs, approval number, balances, billing amount and the downstream pcode and
 * result. Without one it records a failure code and returns ABORTED. prepareForAbort runs the same
 * logic so failed transactions are also logged.
 */
package org.jpos.jpts;

import java.io.Serializable;

import org.jpos.ee.TranLog;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;

public class LogDSResponse 
    extends JPTSTxnSupport 
    implements AbortParticipant
{
    public LogDSResponse () throws ISOException {
        super();
    }
    protected int doPrepare(long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get ("TRANLOG");
        assertNotNull (tl, "invalid.context", "TRANLOG missing in context");

        ISOMsg r = (ISOMsg) ctx.get ("DS_RESPONSE");
        if (r == null) {
            ISOMsg dsr = (ISOMsg) ctx.get ("DS_REQUEST");
            if (dsr != null) {
                tl.setDsRrn (dsr.getString(37));
            }
            // host.unreachable is set only when neither RC nor an irc was set earlier; otherwise
            // those values stand, and an irc that is still missing becomes SYSTEM_ERROR.
            if (ctx.get("RC") == null
                    && tl.getIrc() == null) {
                ctx.put ("RC", "host.unreachable");
                tl.setIrc (CMF.HOST_UNREACHABLE.ircString());
            }
            tl.setRc (ctx.getString ("RC"));
            if (tl.getIrc() == null)  
                tl.setIrc (CMF.SYSTEM_ERROR.ircString());
            // An explicit EXTRC wins; otherwise the failure held in the context result is stored.
            if (ctx.hasKey("EXTRC"))
                tl.setExtrc (ctx.getString ("EXTRC"));
            else if (ctx.getResult().hasFailures())
                tl.setExtrc (ctx.getResult().failure().toString());
            return ABORTED;
        }
        tl.setResponseCode    (r.getString(39));
        tl.setDisplayMessage  (r.getString(63));
        tl.setIrc             (r.getString(39));
        ctx.put ("RC", tl.getIrc());
        tl.setDsRrn           (r.getString(37));
        // Requests without their own RRN take the downstream one.
        if (tl.getSsRrn() == null)
            tl.setSsRrn       (tl.getDsRrn());
        tl.setApprovalNumber  (r.getString(38));
        tl.setDsTransportData (r.getString(59));
        tl.setReturnedBalances(r.getString(54));
        
        ISOAmount achb = (ISOAmount) r.getComponent(6);
        if (achb != null)
            tl.setAmountCardholderBilling (achb.getAmount());

        // Subfields of field 112, when present, take precedence over the top-level pcode and
        // response code.
        tl.setDsPcode( r.hasField("112.3")  ? r.getString("112.3")  : r.getString(3));
        tl.setDsRc   ( r.hasField("112.39") ? r.getString("112.39") : r.getString(39));
        tl.setRc     (ctx.getString("RC"));
        tl.setExtrc  (ctx.getString("EXTRC"));
        tl.setSsRc   (ctx.getString("RC"));
        return PREPARED | READONLY | NO_JOIN;
    }

    public int prepareForAbort (long id, Serializable context) {
        Context ctx = (Context) context;
        try {
            if (ctx.get("TRANLOG") != null)
                doPrepare (id, ctx);
            // The doPrepare result, including ABORTED, is ignored here; only an exception changes
            // the vote.
            return PREPARED | READONLY;
        } catch (Exception e) {
            ctx.log (e);
            return ABORTED | READONLY | NO_JOIN;
        }
    }

    public void commit (long id, Serializable o) {
    }

    public void abort (long id, Serializable o) {
    }
}
