package org.jpos.visa.participant.adapter;

import java.math.BigDecimal;
import java.util.Optional;

import org.jpos.cmf.AdditionalAmount;
import org.jpos.cmf.AdditionalAmountsWrapper;
import org.jpos.cmf.AmountType;
import org.jpos.ee.BLException;
import org.jpos.gw.constants.CMFField;
import org.jpos.iso.Currency;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOCurrency;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Adds the DE 61 other amounts to the additional amounts,
 * using the {@link AdditionalAmountsWrapper} format.
 *
 * This implementation doesn't consider DE 6, only DE 61.
 */
public class Field61OtherAmountsAdapter extends BaseVISAParticipant {
    public Field61OtherAmountsAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if( !visaRequest.hasField(61) ){
            return ;
        }
        // Amounts already in the context are extended. The result goes back to the context and
        // DE 54.
        AdditionalAmountsWrapper wrapper = Optional.ofNullable((AdditionalAmountsWrapper) ctx.get("ADDITIONAL_AMOUNTS"))
            .orElseGet(AdditionalAmountsWrapper::new);
        // Digits 3-4 of the processing code give the account type.
        String accountType = visaRequest.getString(3).substring(2, 4);

        // Calculate the currency and the decimals
        String tCurrencyCode = visaRequest.getString(49);
        Currency tCurrency = ISOCurrency.getCurrency(tCurrencyCode);

        Optional<String> chbCurrencyCode = Optional.ofNullable(visaRequest.getString(51));
        Currency chbCurrency = null;
        if (chbCurrencyCode.isPresent()) {
            chbCurrency = ISOCurrency.getCurrency(chbCurrencyCode.get());
        }

        // Positions 0-11 hold the cashback in transaction currency: "000000001500" with 2 decimals
        // is 15.00.
        String otherAmounts = visaRequest.getString(61);

        // 12 positions for CashBack
        wrapper.add(new AdditionalAmount(accountType,
                new BigDecimal(otherAmounts.substring(0, 12)).movePointLeft(tCurrency.getDecimals()), tCurrencyCode, AmountType.CASHBACK_AMOUNT, tCurrency.getDecimals()));

        // If a cardholder billing currency is present, add the cashback in cardholder billing amount
        if ((chbCurrencyCode.isPresent()) && otherAmounts.length() > 12) {
            // Positions 12-23 hold the cashback in cardholder billing currency, scaled by that
            // currency's decimals.
            wrapper.add(new AdditionalAmount(accountType,
                    new BigDecimal(otherAmounts.substring(12, 24)).movePointLeft(chbCurrency.getDecimals()), chbCurrencyCode.get(),
                    AmountType.CASHBACK_AMOUNT, chbCurrency.getDecimals()));
        }

        // and an optional replacement cardholder billing amount
        if ((chbCurrencyCode.isPresent()) && otherAmounts.length() > 24) {
            // Everything from position 24 is the replacement cardholder billing amount, written to
            // 30.2.
            String replacementChBAmount = otherAmounts.substring(24);
            cmfRequest.set("30.2", new ISOAmount(CMFField.getLastField("30.2"),
                    chbCurrency.getIsoCode(), new BigDecimal(replacementChBAmount).movePointLeft(chbCurrency.getDecimals())));
        }

        // Both the context and DE 54 are updated, so they carry the same list.
        ctx.put("ADDITIONAL_AMOUNTS", wrapper);
        cmfRequest.set(54, wrapper.serialize());
    }

}
