/*
 * Immutable value for one field 54 entry, built by AdditionalAmountsWrapper.parse and written back
 * by its serialize; only the constructor sets its state.
 */
package org.jpos.cmf;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One additional amount of field 54: the account it applies to, its type, currency and amount
 * (with the currency's scale).
 */
public class AdditionalAmount implements Serializable {
    private final String accountType;
    /**
     * Signed: parse negates D entries, and serialize writes D for a negative amount and C
     * otherwise.
     */
    private final BigDecimal amount;
    private final String currency;
    private final AmountType amountType;
    /**
     * serialize rescales amount to this without rounding, so an amount with more decimals than
     * scale makes it throw ArithmeticException.
     */
    private final int scale;

    public AdditionalAmount(String accountType, BigDecimal amount, String currency, AmountType amountType, int scale) {
        this.accountType = accountType;
        this.amount = amount;
        this.currency = currency;
        this.amountType = amountType;
        this.scale = scale;
    }

    public String getAccountType() {
        return accountType;
    }
    public BigDecimal getAmount() {
        return amount;
    }
    public String getCurrency() {
        return currency;
    }
    public AmountType getAmountType() {
        return amountType;
    }
    public int getScale() {
        return scale;
    }
}
