// Stand-in for the ISO-8583 framework's TxnSupport: a participant base class that hands prepare and
// prepareForAbort to doPrepare/doPrepareForAbort with the Context, turning an exception into ABORTED.
package org.jpos.transaction;

import java.io.Serializable;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.util.Log;

public abstract class TxnSupport extends Log implements TransactionParticipant, Configurable {
    protected Configuration cfg;

    public TxnSupport() {
    }

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        this.cfg = cfg;
    }

    public int prepare(long id, Serializable context) {
        Context ctx = (Context) context;
        try {
            return doPrepare(id, ctx);
        } catch (Throwable t) {
            ctx.log(t);
            return ABORTED;
        }
    }

    public int prepareForAbort(long id, Serializable context) {
        Context ctx = (Context) context;
        try {
            return doPrepareForAbort(id, ctx);
        } catch (Throwable t) {
            ctx.log(t);
            return ABORTED;
        }
    }

    protected abstract int doPrepare(long id, Context ctx) throws Exception;

    protected int doPrepareForAbort(long id, Context ctx) throws Exception {
        return ABORTED;
    }
}
