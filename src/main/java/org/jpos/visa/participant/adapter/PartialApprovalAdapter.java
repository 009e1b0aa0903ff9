/*
 * On a partially approved CMF response, rewrites the Visa response amounts. It takes the
 * conversion rate from request field 10 and uses it to derive transaction and billing amounts from
 * the CMF response. It appends the CMF authorized amount to field 54 as an original-amount entry.
 * It then overwrites fields 4 and 6 with two-decimal, 12-digit minor-unit strings. If the response
 * is not partial, or request fields 10, 4 or 6 are missing, the Visa response is left as it is.
 */
package org.jpos.visa.participant.adapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.jpos.cmf.AdditionalAmount;
import org.jpos.cmf.AdditionalAmountsWrapper;
import org.jpos.cmf.AmountType;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class PartialApprovalAdapter extends BaseVISAParticipant {

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException, BLException {
        // Returns early unless the CMF response exists and its field 39 is APPROVED_PARTIAL.
        if(isNotPartiallyApproved(cmfResponse)) return;
        if(!visaRequest.hasField(10)) return;
        if(!visaRequest.hasField(4) || !visaRequest.hasField(6)) {
            return;
        }
        // The transaction counts as local only when both request field 19 and field 49 are "032".
        boolean isLocal = "032".equals(visaRequest.getString(19))
                && "032".equals(visaRequest.getString(49));
        BigDecimal conversionRate = getConversionRate(visaRequest);
        ctx.log("Is local transaction?: " + isLocal);
        ctx.log("Using conversion rate: " + conversionRate);
        // If CMF response field 4 (or field 6 in the non-local branch) is absent, calling
        // getAmount on the null component throws NullPointerException.
        ISOAmount authorizedAmount = (ISOAmount) cmfResponse.getComponent(4);
        BigDecimal transactionAmount, billingAmount;
        if(isLocal) {
            transactionAmount = authorizedAmount.getAmount();
            billingAmount = transactionAmount.multiply(conversionRate).setScale(2, RoundingMode.HALF_EVEN);
        } else {
            billingAmount = ((ISOAmount) cmfResponse.getComponent(6)).getAmount();
            transactionAmount = billingAmount.divide(conversionRate,2, RoundingMode.HALF_EVEN);
        }
        
        // An existing field 54 is parsed and extended rather than replaced. An absent or empty
        // field 54 starts a new list.
        String additionalAmountsField = visaResponse.getString(54);
        AdditionalAmountsWrapper additionalAmounts = (additionalAmountsField == null || additionalAmountsField.isEmpty())
                ? new AdditionalAmountsWrapper() : AdditionalAmountsWrapper.parse(additionalAmountsField, false);
        additionalAmounts.add(new AdditionalAmount("00",  // Original amount
                authorizedAmount.getAmount(), authorizedAmount.getCurrencyCodeAsString(),
                AmountType.ORIGINAL_AMOUNT, authorizedAmount.getScale()));
        visaResponse.set(54, additionalAmounts.serialize(false));
        // For example, 12.34 becomes "000000001234". toBigInteger drops any digits beyond two
        // decimals.
        visaResponse.set(4, ISOUtil.padleft(transactionAmount
                .movePointRight(2).toBigInteger().toString(), 12, '0'));
        visaResponse.set(6, ISOUtil.padleft(billingAmount
                .movePointRight(2).toBigInteger().toString(), 12, '0'));
        return;
    }
    

    /**
     * True when there is no CMF response or its field 39 differs from the partial-approval code
     * string.
     */
    private boolean isNotPartiallyApproved(ISOMsg cmfResponse) {
        return cmfResponse == null || !CMF.APPROVED_PARTIAL.ircString().equals(cmfResponse.getString(39));
    }

    /**
     * The first digit of field 10 is the number of decimal places and the remaining digits are the
     * value. For example, "50012345" gives 12345 shifted five places, 0.12345.
     */
    protected BigDecimal getConversionRate(ISOMsg visaRequest) {
        String fullStr = visaRequest.getString(10);
        String amount = fullStr.substring(1);
        String exponent = fullStr.substring(0, 1);
        return new BigDecimal(amount).movePointLeft(Integer.parseInt(exponent));
    }

}
