/*
 * Converts fees between CMF field 46 and v87 fields 28–31. Fields 28/29 carry the acquirer fee and
 * its settlement amount. Fields 30/31 carry the transaction fee and its settlement amount.
 * Currencies come from fields 49 and 50, and the rate comes from field 9. When a request is
 * present, its fees are reused rather than rebuilt.
 */
package org.jpos.gw.adapters;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import org.jpos.cmf.AmountFee;
import org.jpos.cmf.AmountFeesWraper;
import org.jpos.cmf.CMFAmount;
import org.jpos.cmf.FeeType;
import org.jpos.iso.Currency;
import org.jpos.iso.ISOCurrency;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;

/**
 * Converts fees represented in CMF 46 field to  x87 fields 28, 29, 30 and 31 back 
 * and forth.
 * 
 *
 */
public class V87FeeAdapter implements CMFAdapter {

    protected static final MathContext RATE_PRECISION = new MathContext(7);

    protected static final int[] FEE_V87FIELDS = { 28, 29, 30, 31 };
    
    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context)
            throws ISOException {

        // The request's field 46 is the starting value; it is overwritten below only if fees are
        // found.
        if (request != null) {
            result.set(46, request.getString(46));
        }

        String txCurr = orig.getString(49);
        String stmtFee = orig.getString(50);
        AmountFeesWraper fees = new AmountFeesWraper();

        BigDecimal rate = null;
        if (orig.hasField(9)) {
            String f9 = orig.getString(9);
            // The first digit of field 9 is the number of decimals and the rest is the digits. For
            // example, "61234567" gives 1.234567.
            rate = new BigDecimal(new BigInteger(f9.substring(1)), f9.charAt(0)-'0');
        }

        if (orig.hasField(28) && txCurr != null) {
            fees.add(getAmountFee(FeeType.ACQUIRER_FEE, orig.getString(28),
                    txCurr, orig.getString(29), stmtFee, rate));
        }
        if (orig.hasField(30) && txCurr != null) {
            fees.add(getAmountFee(FeeType.TRANSACTION_FEE, orig.getString(30),
                    txCurr, orig.getString(31), stmtFee, rate));
        }

        if (!fees.isEmpty())
            result.set(46, fees.serialize());
    }

    protected AmountFee getAmountFee(FeeType type, String amount, String curr, String stmtAmt, String stmtCurr,
            BigDecimal rate) throws ISOException {

        CMFAmount fee = getAmount(amount, curr);
        CMFAmount stmtFee = fee;

        //default to tx currency if not set
        if (stmtAmt != null && stmtCurr != null) {
            stmtFee = getAmount(stmtAmt, stmtCurr);
        }

        //calculate if not set
        if (rate == null) {
            // Without field 9, the rate is the settlement fee divided by the fee, to 7 significant
            // digits; it is 1 when they are the same amount.
            rate = stmtFee.getAmount().divide(fee.getAmount(), RATE_PRECISION);
        }

        return new AmountFee(type, fee, stmtFee, rate);
    }

    protected CMFAmount getAmount(String amount, String currency) throws ISOException {
        Currency curr = ISOCurrency.getCurrency(currency);
        // The first character of the amount is passed as the sign or indicator; the remaining
        // digits are scaled by the currency's decimals.
        return new CMFAmount(amount.charAt(0), currency, curr.getDecimals(),
                amount.substring(1));
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request,
            Context context) throws ISOException {

        if (request != null) {
            // The request's fields 28–31 are merged as they are, and field 46 is ignored.
            result.merge((ISOMsg) request.clone(FEE_V87FIELDS));
        } else if (orig.hasField(46)) {
            for (AmountFee fee : new AmountFeesWraper(orig.getString(46))) {
                BigDecimal amount = fee.getFee().getAmount();
                BigDecimal settlement = fee.getSettlementFee().getAmount();
                // Fee types other than the two listed write nothing.
                switch (fee.getFeeType()) {
                case TRANSACTION_FEE:
                    result.set(30, getV87FeeAmount(amount));
                    result.set(31, getV87FeeAmount(settlement));
                    break;
                case ACQUIRER_FEE:
                    result.set(28, getV87FeeAmount(amount));
                    result.set(29, getV87FeeAmount(settlement));
                    break;
                default:
                    break;
                }
            }
        }

    }

    private String getV87FeeAmount(BigDecimal amount) {
         // The unscaled digits are written under "D" or "C" and zero-padded to 8. For example,
         // -12.50 gives "D00001250".
         return (amount.signum() < 0 ? "D" : "C")
         + ISOUtil.zeropad(amount.abs().unscaledValue().intValue(), 8);
    }

}
