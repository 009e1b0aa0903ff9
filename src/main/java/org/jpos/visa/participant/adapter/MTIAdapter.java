/*
 * Builds the CMF request MTI from the Visa MTI by replacing its first digit with "2".
 * Re-transmission requests (0101) are treated as original requests.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map the visa request MTI field
 */
public class MTIAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException {
    	
    	// Request for re-transmission
    	if ("0101".equals(visaRequest.getMTI())) {
    		ctx.log("Flagging re-transmissions as original message");
    		cmfRequest.setMTI("2100");
    		// Without this return, the general rule below would turn 0101 into 2101.
    		return;
    	}
    	
		// For example, 0100 becomes 2100 and 0420 becomes 2420.
		cmfRequest.setMTI("2" + visaRequest.getMTI().substring(1));
    }
}
