/*
 * Builds a dotted transaction name from the incoming ISOMsg and stores it in the Context under a
 * configurable key (default TXNNAME) for later participants. setConfiguration must run before
 * doPrepare, since it sets both Context keys and the two optional flags.
 */
package org.jpos.gw.participant;

import org.jpos.core.Configuration;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TxnSupport;
import org.jpos.util.Caller;

public class TxnName extends TxnSupport {
    protected String txnNameEntry;
    protected String incomingRequest;
    protected boolean includeReasonCode = false;
    protected boolean includeFunctionCode = false;
    protected int doPrepare(long id, Context ctx) {
        ISOMsg m = (ISOMsg) ctx.get (incomingRequest);
        if (m == null)
            return ctx.getResult().fail(
                    CMF.INTERNAL_ERROR, Caller.info(),
                    "Incoming message not present"
            ).FAIL();

        // Drops the first MTI character. For example, MTI 2100 gives "100"; processing code 000000
        // makes it "100.00"; with include-function-code, field 24 "200" and field 101 "X", it
        // becomes "100.00.200.X".
        String txnname = m.getString(0).substring(1);
        if (m.hasField(3)) {
            String pcode = m.getString(3);
            // A processing code of two characters or fewer adds nothing to the name.
            if (pcode.length() > 2) {
                txnname += "." + pcode.substring(0, 2);
            }
        }
        if (includeFunctionCode && m.hasField(24)) {
            txnname += "." + m.getString(24);
            // Field 101 is appended only inside the function-code branch, never on its own.
            if (m.hasField(101))
                txnname += "." + m.getString(101);
        }
        if (includeReasonCode && m.hasField(25)) {
            txnname += "." + m.getString(25);
        }

        ctx.put (txnNameEntry, txnname);
        return PREPARED|NO_JOIN;
    }
    public void setConfiguration (Configuration cfg) {
        // Stores cfg in the inherited field itself, since this override does not call
        // super.setConfiguration.
        this.cfg = cfg;
        txnNameEntry = cfg.get ("txnname", ContextConstants.TXNNAME.toString());
        incomingRequest = cfg.get ("request", ContextConstants.REQUEST.toString());
        includeFunctionCode = cfg.getBoolean("include-function-code", false);
        includeReasonCode = cfg.getBoolean("include-reason-code", false);
    }
}
