// Stand-in for the host's field check: reads the CMF request (SS_REQUEST) and puts in the context
// the values the switch's participants use: PAN and EXP (fields 2/14, else track 2), AMOUNT and
// CURRENCY (field 4), MID (42), TID (41), PCODE (3) and its three parts, TRANSMISSION_TIMESTAMP (7),
// LOCAL_TRANSACTION_TIMESTAMP (12), ORIGINAL_MTI/STAN/TIMESTAMP (field 56: MTI, 12-digit STAN,
// yyyyMMddHHmmss) and RECONCILIATION_NET_AMOUNT/CURRENCY (97). A malformed field aborts.
package org.jpos.transaction.participant;

import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;

public class CheckFields extends TxnSupport {
    protected int doPrepare(long id, Context ctx) throws Exception {
        ISOMsg m = ctx.get("SS_REQUEST");
        String track2 = m.getString(35);
        int sep = track2 != null ? track2.replace('D', '=').indexOf('=') : -1;
        put(ctx, "PAN", m.hasField(2) ? m.getString(2) : sep > 0 ? track2.substring(0, sep) : null);
        put(ctx, "EXP", m.hasField(14) ? m.getString(14) : sep > 0 ? track2.substring(sep + 1, sep + 5) : null);
        if (m.getComponent(4) instanceof ISOAmount) {
            ISOAmount amount = (ISOAmount) m.getComponent(4);
            ctx.put("AMOUNT", amount.getAmount());
            ctx.put("CURRENCY", amount.getCurrencyCodeAsString());
        }
        if (m.getComponent(97) instanceof ISOAmount) {
            ISOAmount net = (ISOAmount) m.getComponent(97);
            ctx.put("RECONCILIATION_NET_AMOUNT", net.getAmount());
            ctx.put("RECONCILIATION_CURRENCY", net.getCurrencyCodeAsString());
        }
        put(ctx, "MID", m.getString(42));
        put(ctx, "TID", m.getString(41));
        String pcode = m.getString(3);
        if (pcode != null && pcode.length() == 6) {
            ctx.put("PCODE", pcode);
            ctx.put("PCODE_TXN_TYPE", pcode.substring(0, 2));
            ctx.put("PCODE_ACCOUNT_TYPE", pcode.substring(2, 4));
            ctx.put("PCODE_ACCOUNT2_TYPE", pcode.substring(4, 6));
        }
        if (m.hasField(7))
            ctx.put("TRANSMISSION_TIMESTAMP", ISODate.parseISODate(m.getString(7)));
        if (m.hasField(12))
            ctx.put("LOCAL_TRANSACTION_TIMESTAMP", ISODate.parseISODate(m.getString(12)));
        String f56 = m.getString(56);
        if (f56 != null) {
            ctx.put("ORIGINAL_MTI", f56.substring(1, 4));
            ctx.put("ORIGINAL_STAN", f56.substring(4, 16));
            ctx.put("ORIGINAL_TIMESTAMP", ISODate.parseISODate(f56.substring(16, 30)));
        }
        return PREPARED | NO_JOIN | READONLY;
    }

    private static void put(Context ctx, String key, String value) {
        if (value != null)
            ctx.put(key, value);
    }
}
