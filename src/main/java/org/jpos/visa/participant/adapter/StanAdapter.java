/*
 * For requests, zero-pads the Visa STAN (field 11) to 12 digits in the CMF request; for example,
 * "123456" becomes "000000123456". For responses, it echoes the request's field 11 unchanged.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class StanAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException {
        cmfRequest.set(11, ISOUtil.zeropad(visaRequest.getString(11), 12));
    }

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) {
        visaResponse.set(11, visaRequest.getString(11));
    }
}
