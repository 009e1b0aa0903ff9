package org.jpos.cmf;

/**
 * Kinds of fee of field 46.
 */
public enum FeeType {
    ACQUIRER_FEE, TRANSACTION_FEE
}
