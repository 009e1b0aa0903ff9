/*
 * Reads GL transactions and account balances from the database for GLChecker, with each call
 * running its own DB.exec unit of work. fetch resolves an rrn to the newest TranLog's GL
 * transaction id, reloads that transaction through the configured journal, and loads every entry's
 * account before returning it. getBalance looks the account code up in the configured chart and
 * asks for that journal's balance on one layer. Failures surface as CheckerException.
 */
package org.jpos.ee.minigl.checker;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.hibernate.Hibernate;
import org.jpos.ee.DB;
import org.jpos.gl.FinalAccount;
import org.jpos.gl.GLSession;
import org.jpos.gl.GLTransaction;

public class DBFetcher implements GLCheckerFetcher {
    /**
     * Journal name used by both fetch and getBalance; chartName is used only to find accounts for
     * balances.
     */
    private final String journal;
    private final String chartName;

    public DBFetcher(String journal, String chartName) {
        this.journal = journal;
        this.chartName = chartName;
    }

    @Override
    public GLTransaction fetch(Serializable identifier) throws CheckerException {
        try {
            return (GLTransaction) DB.exec((db) -> {
                Long id = getIdentifier(db, identifier);
                GLSession glSession = new GLSession(db);
                GLTransaction toRet = glSession.getTransaction(glSession.getJournal(journal), id);
                // Each entry's account is loaded while the session is still open, so callers can
                // read account codes after DB.exec returns without touching an uninitialized
                // proxy.
                toRet.getEntries().forEach(e -> {
                    Hibernate.initialize(e.getAccount());
                });
                return toRet;
            });
        } catch (Exception e) {
            // Any failure is wrapped here with the identifier in the message, including the
            // CheckerException from getIdentifier when no rrn matches.
            throw new CheckerException(String.format("Can't get info of transaction %s", identifier.toString()), e);
        }
    }

    @Override
    public BigDecimal getBalance(String acctCode, short layer) throws CheckerException {
        try {
            return (BigDecimal) DB.exec((db) -> {
                GLSession glSession = new GLSession(db);
                FinalAccount acct = glSession.getFinalAccount(chartName, acctCode);
                // A missing account gets an explicit error naming the code instead of passing null
                // to getBalance.
                if (acct == null) {
                    throw new CheckerException(String.format("Account code %s was not found when getting balance", acctCode));
                }
                return glSession.getBalance(glSession.getJournal(journal), acct, layer);
            });
        } catch (CheckerException e) {
            throw e;
        } catch (Exception e) {
            throw new CheckerException("");
        }
    }

    private Long getIdentifier(DB db, Serializable identifier) {
        // Latest GL transaction linked to the TranLog with the given rrn
        List<GLTransaction> result = db.session()
                .createQuery("SELECT tl.glTransaction FROM TranLog tl WHERE tl.rrn = :rrn ORDER BY tl.id desc", GLTransaction.class)
                .setMaxResults(1)
                .setParameter("rrn", identifier)
                .getResultList();
        if (result != null && !result.isEmpty()) {
            return result.get(0).getId();
        }
        throw new GLCheckerFetcher.CheckerException(String.format("Can't find transaction with rrn '%s'", identifier));
    }

}
