// Stand-in for the host's response sender: once the transaction ends (committed or aborted), sends
// the response in the context (SS_RESPONSE, or the "response" key) through its source (SOURCE, or
// the "source" key), unless INHIBIT_RESPONSE is set.
package org.jpos.transaction.participant;

import java.io.Serializable;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOSource;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;

public class SendResponse implements AbortParticipant, Configurable {
    private String source = "SOURCE";
    private String response = "SS_RESPONSE";

    public void setConfiguration(Configuration cfg) {
        source = cfg.get("source", source);
        response = cfg.get("response", response);
    }
    public int prepare(long id, Serializable context) {
        return PREPARED | READONLY;
    }
    public int prepareForAbort(long id, Serializable context) {
        return PREPARED | READONLY;
    }
    public void commit(long id, Serializable context) {
        send((Context) context);
    }
    public void abort(long id, Serializable context) {
        send((Context) context);
    }
    private void send(Context ctx) {
        ISOSource src = ctx.get(source);
        ISOMsg resp = ctx.get(response);
        if (src == null || resp == null || ctx.hasKey("INHIBIT_RESPONSE"))
            return;
        try {
            src.send(resp);
        } catch (Exception e) {
            ctx.log(e);
        }
    }
}
