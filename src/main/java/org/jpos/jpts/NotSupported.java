/*
 * Rejects every transaction it handles. It answers with a clone of SS_REQUEST turned into a
 * response with 'invalid.request' in field 39, puts alert J02011 in the context and returns
 * ABORTED; commit and abort do nothing.
 */
package org.jpos.jpts;

import java.io.Serializable;

import org.jpos.iso.ISOMsg;
import org.jpos.notification.dto.Alert;
import org.jpos.notification.enums.AlertCode;
import org.jpos.transaction.Context;

public class NotSupported extends JPTSTxnSupport {
    public NotSupported() {
        super();
    }

    protected int doPrepare(long id, Context ctx) throws Exception {
        ISOMsg req = (ISOMsg) ctx.get("SS_REQUEST");
        ISOMsg resp  = (ISOMsg) req.clone();
        resp.setResponseMTI();
        resp.set(39, "invalid.request");
        ctx.put("SS_RESPONSE", resp);
        ctx.put("ALERT", new Alert(this.getClass().getName(), AlertCode.J02011));
        return ABORTED;
    }

    public void commit(long id, Serializable context) {
    }

    public void abort(long id, Serializable context) {
    }

}
