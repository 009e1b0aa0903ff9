/*
 * Asserts what a GL transaction and account balances look like, throwing ValidationException on a
 * mismatch. check fetches a transaction through the backend and wraps it in a GLValidator, whose
 * has calls return the validator so several expected entries can be chained against one
 * transaction. checkAccountBalance compares a single account layer's balance directly. Amounts are
 * compared with compareTo, so scale is ignored.
 */
package org.jpos.ee.minigl.checker;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Optional;

import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jpos.gl.GLEntry;
import org.jpos.gl.GLTransaction;

public class GLChecker {
    private static final String BALANCE_MISMATCH_MSG_EX = "Balance mismatch for acct %s layer %s, expected: %s but was %s";

    private final GLCheckerFetcher backend;

    public GLChecker(GLCheckerFetcher backend) {
        this.backend = backend;
    }

    public GLValidator check(Serializable identifier) {
        return new GLValidator(backend.fetch(identifier));
    }

    public void checkAccountBalance(String acctCode, String layer, BigDecimal balanceExpected) {
        // A non-numeric layer throws NumberFormatException before the backend is called.
        BigDecimal balance = this.backend.getBalance(acctCode, Short.parseShort(layer));
        // compareTo rather than equals, so an expected 100.00 matches a balance of 100.0.
        if (balance.compareTo(balanceExpected) != 0) {
            throw new ValidationException(String.format(BALANCE_MISMATCH_MSG_EX, acctCode, layer, balanceExpected, balance));
        }
    }

    public static class GLValidator {

        private final GLTransaction transaction;

        public GLValidator(GLTransaction transaction) {
            this.transaction = transaction;
        }

        public GLValidator has(String account, String layer, String type, String amount) throws Exception {
            // A string such as "12.50" is parsed exactly; a malformed one throws
            // NumberFormatException before any entry is searched.
            return has(account, layer, type, new BigDecimal(amount));
        }

        public GLValidator has(String account, String layer, String type, Number amount) throws Exception {
            return has(account, layer, type, BigDecimal.valueOf(amount.doubleValue()));
        }

        public GLValidator has(String account, String layer, String type, BigDecimal amount) throws Exception {
            // Filters run lazily per entry, so the layer is parsed only for entries whose account
            // code matched; with no such entry, a bad layer ends up as a ValidationException
            // rather than a NumberFormatException. Any type other than "C" is matched as a debit,
            // and the first matching entry is enough.
            Optional<GLEntry> entry = this.transaction.getEntries().stream()
                    .filter(gl -> gl.getAccount().getCode().equals(account))
                    .filter(gl -> gl.getLayer() == parseLayer(layer))
                    .filter(gl -> (type.equals("C") ? gl.isCredit() : gl.isDebit()))
                    .filter(gl -> gl.getAmount().compareTo(amount) == 0).findFirst();
            // The message embeds the whole transaction as pretty-printed XML, so a failed
            // assertion shows every entry that was actually posted.
            if (entry.isEmpty()) {
                // Include actual transaction here
                throw new ValidationException(String.format("A movement for the account %s on the layer %s with the amount %s was not found. ID: %s %nFull GL: %s",
                    account, layer, amount, transaction.getId(), prettyPrintTransaction(transaction)
                ));
            }
            return this;
        }

        private short parseLayer(String layer) {
            return Short.parseShort(layer);
        }

        /**
         * Building the XML can throw Exception, which is why every has overload declares throws
         * Exception.
         */
        private static String prettyPrintTransaction(GLTransaction transaction) throws Exception {
            XMLOutputter outp  = new XMLOutputter(Format.getPrettyFormat());
            return outp.outputString(transaction.toXML(true));
        }
    }

}
