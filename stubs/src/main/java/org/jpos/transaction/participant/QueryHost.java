// Stand-in for the host's query participant: sends the request in the context (REQUEST, or the
// "request" key) through the mux the context names under DESTINATION (or the "mux" property) and
// puts the answer under RESPONSE (or the "response" key). No connected mux, or no answer within
// "timeout" ms, fails the transaction with HOST_UNREACHABLE.
package org.jpos.transaction.participant;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.MUX;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;
import org.jpos.util.Caller;
import org.jpos.util.NameRegistrar;

public class QueryHost extends TxnSupport {
    protected int doPrepare(long id, Context ctx) throws Exception {
        String muxName = ctx.getString(cfg.get("destination", "DESTINATION"), cfg.get("mux", null));
        ISOMsg m = ctx.get(cfg.get("request", "REQUEST"));
        MUX mux = muxName != null ? NameRegistrar.getIfExists("mux." + muxName) : null;
        if (m == null || mux == null || !mux.isConnected())
            return ctx.getResult().fail(CMF.HOST_UNREACHABLE, Caller.info(), "mux." + muxName + " not available").FAIL();
        ISOMsg r = mux.request(m, cfg.getLong("timeout", 30000L));
        if (r == null)
            return ctx.getResult().fail(CMF.HOST_UNREACHABLE, Caller.info(), "mux." + muxName + " did not respond").FAIL();
        ctx.put(cfg.get("response", "RESPONSE"), r);
        return PREPARED | NO_JOIN;
    }
}
