/*
 * Writes the TRANLOG's ds, or default-ds if it has none, into field 125.1 of DS_RESPONSE when that
 * response exists. A missing TRANLOG fails the transaction.
 */
package org.jpos.jpts;

import java.util.Optional;

import org.jpos.ee.TranLog;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public class ResponseEnricher extends JPTSTxnSupport {

    public int doPrepare(long id, Context ctx) throws Exception {
        String defaultDS = cfg.get("default-ds", "");
        TranLog tl = (TranLog) ctx.get("TRANLOG");
        assertNotNull(tl, "invalid.context", "TRANLOG missing in context");
        ISOMsg resp = (ISOMsg) ctx.get("DS_RESPONSE");
        String ds = Optional.ofNullable(tl.getDs()).orElse(defaultDS);
        Optional.ofNullable(resp).ifPresent(r -> r.set("125.1", ds));
        return PREPARED | NO_JOIN;
    }

}
