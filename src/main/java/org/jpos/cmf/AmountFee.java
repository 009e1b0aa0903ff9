package org.jpos.cmf;

import java.math.BigDecimal;

/**
 * A fee of field 46: its type, the fee, the fee in the settlement currency and the rate between
 * them.
 */
public class AmountFee {
    private final FeeType feeType;
    private final CMFAmount fee;
    private final CMFAmount settlementFee;
    private final BigDecimal rate;

    public AmountFee(FeeType feeType, CMFAmount fee, CMFAmount settlementFee, BigDecimal rate) {
        this.feeType = feeType;
        this.fee = fee;
        this.settlementFee = settlementFee;
        this.rate = rate;
    }

    public FeeType getFeeType() {
        return feeType;
    }
    public CMFAmount getFee() {
        return fee;
    }
    public CMFAmount getSettlementFee() {
        return settlementFee;
    }

    public String toString() {
        return feeType + "," + fee + "," + settlementFee + "," + rate.toPlainString();
    }
}
