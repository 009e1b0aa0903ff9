/*
 * Maps field 54 amount type codes to constants; AdditionalAmountsWrapper reads them with fromCode
 * and writes them with getCode.
 */
package org.jpos.cmf;

/**
 * Types of an additional amount (field 54), with their two-digit codes.
 */
public enum AmountType {
    ACCOUNT_LEDGER_CURRENT_BALANCE("01"),
    ACCOUNT_AVAILABLE_BALANCE("02"),
    CASHBACK_AMOUNT("40"),
    ORIGINAL_AMOUNT("57");

    private final String code;

    AmountType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static AmountType fromCode(String code) {
        for (AmountType t : values())
            if (t.code.equals(code))
                return t;
        // An unknown code throws, which aborts the whole field 54 parse.
        throw new IllegalArgumentException("unknown amount type " + code);
    }
}
