/*
 * Copies Visa subfield 62.2, as a string, into CMF subfield 200.11 when it is present. Otherwise
 * the CMF request is left untouched.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map Visa ID field
 */
public class VisaIDAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if(visaRequest.hasField("62.2")) {
            cmfRequest.set("200.11", visaRequest.getString("62.2"));
        }
    }

}
