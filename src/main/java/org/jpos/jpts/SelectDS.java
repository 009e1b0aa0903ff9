/*
 * Chooses the ds for a transaction and stores it on the TRANLOG and in the context under DS.
 * Without a PAN it uses default-ds. With a PAN it looks up the card product, optionally narrowed
 * by a transaction type, takes its ds and also keeps the product. Hibernate errors become a
 * SYSERR_DB failure.
 */
package org.jpos.jpts;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.jpos.ee.BLException;
import org.jpos.ee.CardProduct;
import org.jpos.ee.CardProductManager;
import org.jpos.ee.TranLog;
import org.jpos.transaction.Context;

public class SelectDS extends JPTSTxnSupport {

    public SelectDS() {
        super();
    }

    protected int doPrepare(long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get("TRANLOG");
        CardProductManager mgr = generateCardProductManager(ctx);

        try {
            String defaultDS = cfg.get("default-ds", "");
            // Fails with bad.data only when the PAN and default-ds are both blank.
            assertFalse(StringUtils.isBlank(tl.getPan()) && StringUtils.isBlank(defaultDS), "bad.data", "PAN is not available in request");

            if (StringUtils.isBlank(tl.getPan())) {
                tl.setDs(defaultDS);
            } else {
                // txn-type is read without a default, so the configuration must set it.
                String txnType = cfg.getBoolean("txn-type") ? getTxnType(ctx) : null;
                CardProduct cardProduct = mgr.getCardProduct(tl.getPan(), null, txnType);

                assertNotNull(cardProduct, "unknown.cardproduct", "unknown bin - txn-type=" + txnType);

                ctx.put("CARDPRODUCT", cardProduct);
                tl.setDs(cardProduct.getDs());
                tl.setCardProduct(cardProduct);
            }

            ctx.put("DS", tl.getDs());
        } catch (HibernateException e) {
            ctx.log(e);
            throw new BLException(SYSERR_DB, e.getMessage());
        }

        return PREPARED | NO_JOIN;
    }

    public void commit(long id, Serializable o) {

    }

    public void abort(long id, Serializable o) {

    }

    /**
     * Concatenates TXNNAME with PCODE from its third character on. TXNNAME 'Sale' and PCODE
     * '000000' give 'Sale0000'. PCODE needs at least two characters.
     */
    private String getTxnType(Context ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getString("TXNNAME"));
        sb.append(ctx.getString("PCODE").substring(2));
        return sb.toString();
    }

    public CardProductManager generateCardProductManager(Context ctx) {
        return new CardProductManager(getDB(ctx));
    }
}
