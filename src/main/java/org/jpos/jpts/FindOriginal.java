/*
 * Finds the earlier transaction that the current request refers to and stores it in the context as
 * ORIGINAL_TRANLOG. doPrepare reads the current TranLog, the time window and the accepted item and
 * result codes. findOriginal then queries TranLog rows that are unbatched and unsettled. The
 * fields property decides which attributes must match. The newest match is taken by default and
 * row-locked when lock is on, and a miss aborts unless abort-on-not-found is false.
 */
package org.jpos.jpts;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockOptions;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.ee.Constants;
import org.jpos.ee.DB;
import org.jpos.ee.TranLog;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;

/**
 * Find original transaction
 */
public class FindOriginal 
    extends TxnSupport 
    implements Constants
{
    /**
     * Match switches; setConfiguration overwrites every one of them, so these initial values only
     * hold before it runs.
     */
    boolean checkStan = true;
    boolean checkOriginalStan = false;
    boolean checkSsRrn = true;
    boolean checkDsRrn = true;
    boolean checkCurrency = true;
    boolean checkAmount = true;
    boolean checkCard = true;
    boolean checkMid = false;
    boolean checkTid = false;
    boolean checkAcquirer = false;
    boolean checkLocalTransactionDate = true;
    boolean abortOnNotFound = true;
    boolean checkApprovalNumber = true;

    protected int doPrepare(long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get ("TRANLOG");
        ISOMsg m   = (ISOMsg) ctx.get ("SS_REQUEST");
        assertNotNull (tl, "sys.error.txn", "FindOriginal: TRANLOG not present");
        assertNotNull (m, "sys.error.txn", "FindOriginal: SS_REQUEST not present");
        // window is in seconds; the default 86400 puts startDate 24 hours back, and only rows
        // dated at or after it are searched.
        Date startDate = new Date (System.currentTimeMillis()-cfg.getLong("window", 86400)*1000);
        // Without original-itc the code is built from the context, e.g. ORIGINAL_MTI 100 and
        // PCODE_TXN_TYPE 00 give 100.00; a configured value may hold several comma-separated
        // codes.
        String originalItc = cfg.get ( "original-itc", ctx.getString("ORIGINAL_MTI") + "." + ctx.getString ("PCODE_TXN_TYPE"));
        String[] originalIrcs = cfg.getAll ("original-irc");
        if (originalIrcs == null || originalIrcs.length == 0)
            originalIrcs = new String[] { "0000", "0002" };

        TranLog original = findOriginal (ctx, tl, originalItc, startDate, originalIrcs,
                cfg.getBoolean ("lock", true));
        // When nothing is found and abort-on-not-found is false, null is stored under
        // ORIGINAL_TRANLOG, so later readers must handle a missing original.
        if (original == null && abortOnNotFound)
            throw new BLException ("original.not.found");

        ctx.put ("ORIGINAL_TRANLOG", original);
        return PREPARED | READONLY | NO_JOIN;
    }

    public void commit (long id, Serializable o) {
    }

    public void abort (long id, Serializable o) {
    }

    private TranLog findOriginal (Context ctx, TranLog tl, String originalItc, 
            Date startDate, String[] originalIrcs, boolean lock) throws HibernateException {

        // Each listed code is a prefix match (LIKE code%), and the matches are OR'ed: 100,200
        // accepts any itc starting with either.
        String[] itcList = originalItc.split(",");
        Disjunction disjunction = Restrictions.disjunction();
        for (String itc : itcList) {
           disjunction.add( Restrictions.like("itc", itc, MatchMode.START) );
        }
        DB db = getDB (ctx);

        Criteria crit = db.session().createCriteria (TranLog.class)
            .add (disjunction)
            .add (Restrictions.in("irc", originalIrcs))
            .add (Restrictions.eq("batchNumber", 0L))
            .add (Restrictions.ge("date", startDate))
            .add (Restrictions.isNull("settlementDate"));

        if (checkCard && tl.getHash() != null) {
            crit.add (Restrictions.eq ("hash", tl.getHash()));
        }
        if (checkMid && tl.getMid() != null) {
            crit.add (Restrictions.eq ("mid", tl.getMid()));
        }
        if (checkTid && tl.getTid() != null) {
            crit.add (Restrictions.eq ("tid", tl.getTid()));
        }
        if (checkLocalTransactionDate)
            crit.add (Restrictions.eq ("localTransactionDate", ctx.get ("ORIGINAL_TIMESTAMP")));
        // Only one stan rule applies: the current request's ssStan, or else the ORIGINAL_STAN
        // context value.
        if (checkStan)
            crit.add (Restrictions.eq ("ssStan", tl.getSsStan()));
        else if (checkOriginalStan)
            crit.add (Restrictions.eq ("ssStan", ctx.getString ("ORIGINAL_STAN")));
        if (checkSsRrn)
            crit.add (Restrictions.eq ("ssRrn", tl.getSsRrn()));
        if (checkDsRrn)
            crit.add (Restrictions.eq ("dsRrn", tl.getDsRrn()));
        if (checkApprovalNumber)
            crit.add (Restrictions.eq ("approvalNumber", tl.getApprovalNumber()));
        if (checkAmount && tl.getAmount() != null)
            crit.add (Restrictions.eq ("amount", tl.getAmount()));
        if (checkCurrency)
            crit.add (Restrictions.eq ("currencyCode", tl.getCurrencyCode()));
        if (checkAcquirer && tl.getAcquirer() != null)
            crit.add (Restrictions.eq ("acquirer", tl.getAcquirer()));

        // The default desc order with one result returns the highest id, the most recent match;
        // order=asc picks the oldest instead.
        if ("asc".equalsIgnoreCase (cfg.get ("order", "desc")))
            crit.addOrder (Order.asc("id")).setMaxResults(1);
        else 
            crit.addOrder (Order.desc("id")).setMaxResults(1);

        List l = crit.list();
        if (l.size() > 0) {
            TranLog otl = (TranLog) l.get(0);
            if (otl != null && lock) {
                // UPGRADE takes a pessimistic write lock on the found row for the rest of the
                // session's database transaction, so other transactions cannot update it
                // concurrently.
                db.session().buildLockRequest(LockOptions.UPGRADE).lock(otl);
            }
            return otl;
        }
        // The criteria is logged to the context to show which filters excluded every row.
        ctx.log ("---- original not found ----");
        ctx.log (crit);
        return null;
    }

    public void setConfiguration (Configuration cfg) throws ConfigurationException {
        super.setConfiguration (cfg);
        // Checks are plain substring tests on the lowercased list, e.g. stan,card,amount turns on
        // stan, card and amount matching and leaves the rest off.
        String fields = cfg.get ("fields").toLowerCase();
        checkOriginalStan = fields.contains ("original-stan");
        // original-stan itself contains stan, so the negation keeps the two stan rules from both
        // being set.
        checkStan = !checkOriginalStan && fields.contains ("stan");
        checkSsRrn = fields.contains ("ss_rrn");
        checkDsRrn = fields.contains ("ds_rrn");
        checkApprovalNumber = fields.contains ("approvalnumber");
        checkAmount = fields.contains ("amount");
        checkCurrency = fields.contains ("currency");
        checkLocalTransactionDate = fields.contains("localtransactiondate");
        checkCard = fields.contains ("card");
        abortOnNotFound = cfg.getBoolean  ("abort-on-not-found", true);
        checkMid = fields.contains ("mid");
        checkTid = fields.contains ("tid");
        checkAcquirer = fields.contains ("acquirer");
    }
}
