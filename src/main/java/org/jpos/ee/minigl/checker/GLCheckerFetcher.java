/*
 * Contract GLChecker uses to load a transaction by identifier and one account layer's balance.
 * CheckerException is unchecked, so implementations can throw it from inside lambdas.
 */
package org.jpos.ee.minigl.checker;

import java.io.Serializable;
import java.math.BigDecimal;

import org.jpos.gl.GLTransaction;

public interface GLCheckerFetcher {
    GLTransaction fetch(Serializable identifier) throws CheckerException;
    BigDecimal getBalance(String acctCode, short layer) throws CheckerException;

    class CheckerException extends RuntimeException {
        public CheckerException(String reason, Exception base) {
            super(reason, base);
        }

        public CheckerException(String reason) {
            super(reason);
        }

    }
}
