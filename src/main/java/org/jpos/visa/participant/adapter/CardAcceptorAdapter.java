/*
 * Splits the fixed 40-character Visa field 43 into three CMF subfields: positions 0 to 24 go to
 * 43.2, 25 to 37 go to 43.4, and 38 to 39 go to 43.7.
 */
package org.jpos.visa.participant.adapter;

import org.apache.commons.lang3.StringUtils;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class CardAcceptorAdapter extends BaseVISAParticipant {
    public CardAcceptorAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        String merchantDetail = visaRequest.getString(43);
        // A null or empty field 43 is skipped; any length other than 40 aborts with ISOException.
        if( StringUtils.isEmpty(merchantDetail) ){
            return ;
        }
        if( merchantDetail.length() != 40 ){
            throw new ISOException( "Invalid DE-043 format: "+merchantDetail );
        }
        cmfRequest.set("43.2", merchantDetail.substring(0,25));
        cmfRequest.set("43.4", merchantDetail.substring(25,38));
        // substring(38) yields the last two characters.
        cmfRequest.set("43.7", merchantDetail.substring(38));
    }
}
