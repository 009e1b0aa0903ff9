package org.jpos.visa.participant.adapter;

import org.apache.commons.lang3.StringUtils;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map the visa field 62: Online risk assessment
 * 62.21 - Card verification result to CMF field 200.38.1.1
 * 62.22 - Cardholder verification method results to CMF fields 200.38.1.2 and 200.38.1.3
 *
 */
public class Field62OnlineRiskAssessment extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        // Without field 62 no CMF 200.38 subfield is set; the three subfields below are each set
        // from their own Visa subfield.
        if(!visaRequest.hasField(62)) return;
        // Card verification result
        cmfRequest.set("200.38.1.1", getValue(visaRequest.getString("62.21"),0,2));
        // Cardholder verification method results
        cmfRequest.set("200.38.1.2", getValue(visaRequest.getString("62.22"),0,2));
        // CVV result
        cmfRequest.set("200.38.1.3", getValue(visaRequest.getString("62.22"), 2, 4));
    }
    
    /**
     * Returns null when the value is blank or shorter than endIndex, never a partial slice. For
     * example "AB" with (2, 4) gives null, and "ABCD" gives "CD".
     */
    private String getValue(String original, int startIndex, int endIndex) {
        if(StringUtils.isBlank(original) || original.length() < endIndex) return null;
        return StringUtils.substring(original, startIndex, endIndex);
    }
    
}
