/*
 * When Visa field 95 is present, the first 12 digits are turned into an amount in the request
 * currency (field 49) and stored as CMF subfield 30.1. The remaining characters of field 95 are
 * ignored.
 */
package org.jpos.visa.participant.adapter;

import java.math.BigDecimal;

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
 * Map the Visa replacement amounts fields
 * It only sets the replacement amount on CMF field 30.1
 */
public class ReplacementAmountAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if(!visaRequest.hasField(95)) return;

        String currency = visaRequest.getString(49);
        String replaceAmountVISA = visaRequest.getString(95);

        // A value shorter than 12 characters aborts the mapping with an ISOException.
        if(replaceAmountVISA.length() < 12) {
            throw new ISOException("Invalid field 95 in visa request");
        }
        Currency tCurrency = ISOCurrency.getCurrency(currency);
        // The decimal places come from the currency table. For example, "000000012345" in a
        // two-decimal currency becomes 123.45. The ISOAmount field number comes from
        // CMFField.getLastField for "30.1".
        cmfRequest.set("30.1", new ISOAmount(CMFField.getLastField("30.1"),
                tCurrency.getIsoCode(), new BigDecimal(replaceAmountVISA.substring(0, 12))
                        .movePointLeft(tCurrency.getDecimals())));
    }

}
