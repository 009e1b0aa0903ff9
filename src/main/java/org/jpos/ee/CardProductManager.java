/*
 * Looks up card products through BIN ranges, using the Hibernate session of the DB passed in.
 * getBinRanges builds a criteria query for ranges that bracket a 12-character key made from the
 * PAN. The query can also filter by transaction type and by the product's ds, and it orders
 * results by weight, highest first. Each getCardProduct overload returns the product of the first
 * match, or null when nothing matches.
 */
package org.jpos.ee;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jpos.iso.ISOUtil;

public class CardProductManager {
    DB db;
    public CardProductManager (DB db) {
        super ();
        this.db = db;
    }

    /**
     * Passes null for ds and txnType, so neither filter is applied.
     */
    public List getBinRanges (String pan) throws HibernateException {
        return getBinRanges (pan, null, null);
    }

    public List getBinRanges (String pan, String ds, String txnType) throws HibernateException {
        // Shorter PANs are padded on the right with zeros to 12 characters and longer ones are
        // cut, so "411111" becomes "411111000000"; a null pan throws NullPointerException.
        if (pan.length() < 12)
            pan = ISOUtil.zeropadRight (pan, 12);
        pan = pan.substring(0, 12);
        Criteria crit = db.session()
            .createCriteria (BinRange.class)
            .add (Restrictions.le ("start", pan))
            .add (Restrictions.ge ("end", pan));
        if (txnType != null) {
            // ilike with ANYWHERE is a case-insensitive substring match, so "sale" matches a
            // txnTypes value of "SALE,REFUND".
            crit = crit.add (Restrictions.ilike ("txnTypes", txnType, MatchMode.ANYWHERE));
        }
        if (ds != null) {
            // The sub-criteria joins the cardProduct association and stays attached to crit, so
            // its restriction applies even though the result is not reassigned.
            crit.createCriteria ("cardProduct").add (Restrictions.eq ("ds", ds));
        }
        crit.addOrder (Order.desc ("weight"));
        return crit.list();
    }

    /**
     * An empty result gives null. When weights tie, the winner is whichever row the database
     * returns first.
     */
    public CardProduct getCardProduct (String pan) throws HibernateException {
        List l = getBinRanges (pan);
        if (l.size() > 0) {
            BinRange br = (BinRange) l.get(0);
            return br.getCardProduct();
        }
        return null;
    }

    public CardProduct getCardProduct (String pan, String ds) throws HibernateException {
        List l = getBinRanges (pan, ds, null);
        if (l.size() > 0) {
            BinRange br = (BinRange) l.get(0);
            return br.getCardProduct();
        }
        return null;
    }

    public CardProduct getCardProduct (String pan, String ds, String txnType) throws HibernateException {
        List l = getBinRanges (pan, ds, txnType);
        if (l.size() > 0) {
            BinRange br = (BinRange) l.get(0);
            return br.getCardProduct();
        }
        return null;
    }

    /**
     * Uses an HQL query and returns only products whose active flag is true.
     */
    public List<CardProduct> getActives() {
        return db.session()
          .createQuery("SELECT cp FROM CardProduct cp WHERE cp.active = true", CardProduct.class)
          .getResultList();
    }

    /**
     * Exact, case-sensitive name match; the result can hold several products or none.
     */
    public List findByName (String name) throws HibernateException {
        return db.session().createCriteria (CardProduct.class)
            .add (Restrictions.eq ("name", name)).list();
    }


}
