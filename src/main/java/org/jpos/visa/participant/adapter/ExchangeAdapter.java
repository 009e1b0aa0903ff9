/*
 * Copies Visa fields 9, 10 and 16 into CMF subfields 200.6, 200.7 and 200.8, each only when
 * present, so a missing field leaves its target unset.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class ExchangeAdapter extends BaseVISAParticipant {
    public ExchangeAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        // Each check is independent, so any subset of the three fields may be present.
        if( visaRequest.hasField(9) ){
            cmfRequest.set("200.6", visaRequest.getString(9));
        }
        if( visaRequest.hasField(10) ){
            cmfRequest.set("200.7", visaRequest.getString(10));
        }
        if( visaRequest.hasField(16) ){
            cmfRequest.set("200.8", visaRequest.getString(16));
        }
    }
}
