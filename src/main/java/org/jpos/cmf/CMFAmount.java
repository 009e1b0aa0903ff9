package org.jpos.cmf;

import java.math.BigDecimal;

/**
 * A signed amount in a currency: sign (C credit, D debit), currency, decimals and digits in minor
 * units; written as they come, "C8402000000001500".
 */
public class CMFAmount {
    private final char sign;
    private final String currency;
    private final int decimals;
    private final String digits;

    public CMFAmount(char sign, String currency, int decimals, String digits) {
        this.sign = sign;
        this.currency = currency;
        this.decimals = decimals;
        this.digits = digits;
    }

    static CMFAmount parse(String s) {
        return new CMFAmount(s.charAt(0), s.substring(1, 4), s.charAt(4) - '0', s.substring(5));
    }

    public BigDecimal getAmount() {
        BigDecimal amount = new BigDecimal(digits).movePointLeft(decimals);
        return sign == 'D' ? amount.negate() : amount;
    }

    public String toString() {
        return sign + currency + decimals + digits;
    }
}
