// Stand-in for the ISO-8583 framework's TxnSupport: a participant base class that hands prepare and
// prepareForAbort to doPrepare/doPrepareForAbort with the Context. A BLException aborts with its
// message as the result code RC and its detail as EXTRC; any other exception aborts and is logged.
// getDB gives the transaction's DB (opened on first use, closed by the Close participant).
package org.jpos.transaction;

import java.io.Serializable;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.ee.DB;
import org.jpos.util.Log;

public class TxnSupport extends Log implements TransactionParticipant, Configurable {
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
            return failed(ctx, t);
        }
    }

    public int prepareForAbort(long id, Serializable context) {
        Context ctx = (Context) context;
        try {
            return doPrepareForAbort(id, ctx);
        } catch (Throwable t) {
            return failed(ctx, t);
        }
    }

    private int failed(Context ctx, Throwable t) {
        if (t instanceof BLException)
            setResultCode(ctx, t.getMessage(), ((BLException) t).getDetail());
        ctx.log(t);
        return ABORTED | NO_JOIN;
    }

    protected int doPrepare(long id, Context ctx) throws Exception {
        return ABORTED;
    }

    protected int doPrepareForAbort(long id, Context ctx) throws Exception {
        return ABORTED;
    }

    protected DB getDB(Context ctx) {
        DB db = ctx.get("DB");
        if (db == null) {
            db = new DB();
            db.beginTransaction();
            ctx.put("DB", db);
        }
        return db;
    }

    protected void setResultCode(Context ctx, String rc, String extrc) {
        ctx.put("RC", rc);
        if (extrc != null)
            ctx.put("EXTRC", extrc);
    }

    protected void assertNotNull(Object obj, String rc, String detail) throws BLException {
        if (obj == null)
            throw new BLException(rc, detail);
    }

    protected void assertFalse(boolean condition, String rc, String detail) throws BLException {
        if (condition)
            throw new BLException(rc, detail);
    }

    protected void assertNotNull(Object obj, int irc, String detail) throws BLException {
        if (obj == null)
            throw new BLException(String.format("%04d", irc), detail);
    }

    protected void assertTrue(boolean condition, String rc) throws BLException {
        if (!condition)
            throw new BLException(rc);
    }
}
