/*
 * Copies the Visa processing code (field 3) into CMF field 3, and also keeps the raw Visa value in
 * CMF subfield 112.3.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map processing code field 
 */
public class ProcessingCodeAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) {
        String stationPCode = visaRequest.getString(3);
        // Splitting at index 2 and rejoining yields the original string. A missing or shorter
        // field 3 throws at the substring calls.
        String stationOperation = stationPCode.substring(0, 2);
        String cmfSuffix = stationPCode.substring(2);
        cmfRequest.set(3, stationOperation + cmfSuffix);
        cmfRequest.set("112.3", visaRequest.getString(3));
    }

}
