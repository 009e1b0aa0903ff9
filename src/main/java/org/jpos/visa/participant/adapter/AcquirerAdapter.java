/*
 * Copies Visa field 19 into CMF subfield 200.9 of the request; the response direction is not
 * overridden here.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class AcquirerAdapter extends BaseVISAParticipant {
    public AcquirerAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        // A missing field 19 leaves 200.9 unset.
        if( visaRequest.hasField(19) ){
            cmfRequest.set("200.9", visaRequest.getString(19));
        }
    }
}
