/*
 * Pairs each Visa amount field with the field holding its currency code, so one constant yields
 * both numbers. For example, TRANSACTION_AMOUNT gives 4 and 49.
 */
package org.jpos.visa.participant.enumerator;

public enum VisaMoneyFieldPair {
    TRANSACTION_AMOUNT(4, 49),
    SETTLEMENT_AMOUNT(5, 50),
    CARD_HOLDER_BILLING_AMOUNT(6, 51);

    private final int amountField;
    private final int currencyField;

    VisaMoneyFieldPair(int amountField, int currencyField) {
        this.amountField = amountField;
        this.currencyField = currencyField;
    }

    public int getAmountField() {
        return amountField;
    }

    public int getCurrencyField() {
        return currencyField;
    }
}
