/*
 * Records the milliseconds elapsed since the context's TIMESTAMP under DURATION and, when a
 * TranLog is present, in it too, on both the normal and the abort path.
 */
package org.jpos.jpts;

import java.io.Serializable;
import java.util.Date;

import org.jpos.ee.TranLog;
import org.jpos.iso.ISOException;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;

public class LogDuration 
    extends TxnSupport
    implements AbortParticipant

{
    public LogDuration () throws ISOException {
        super();
    }
    protected int doPrepare (long id, Context ctx) throws Exception {
        Date start = (Date) ctx.get("TIMESTAMP");
        // The int cast holds up to about 24.8 days of elapsed time; a missing TIMESTAMP throws
        // here.
        int duration = (int) (System.currentTimeMillis() - start.getTime());
        ctx.put ("DURATION", duration); 
        TranLog tl = (TranLog) ctx.get ("TRANLOG");
        if (tl != null)
            tl.setDuration (duration);
        return PREPARED | READONLY | NO_JOIN;
    }

    public int prepareForAbort (long id, Serializable context) {
        Context ctx = (Context) context;
        try {
            // On abort the duration is only computed when a TRANLOG exists, so DURATION stays
            // unset otherwise.
            if (ctx.get("TRANLOG") != null)
                doPrepare (id, ctx);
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
