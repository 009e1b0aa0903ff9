/*
 * Places a copy of the Visa field 60 composite under CMF 200.13. The copy is renumbered to 13 so
 * that it fits as subfield 13 of 200 without altering the request's own field 60.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class Field60AdditionalPosInformationAdapter extends BaseVISAParticipant {
    public Field60AdditionalPosInformationAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if( !visaRequest.hasField(60) ){
            return ;
        }
        ISOMsg visaField60 = (ISOMsg)visaRequest.getComponent(60);
        ISOMsg component = (ISOMsg)visaField60.clone();
        component.setFieldNumber(13);
        cmfRequest.set("200.13", component);
    }
}
