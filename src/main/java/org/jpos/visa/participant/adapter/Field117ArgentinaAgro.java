/*
 * Carries Visa field 117 through unchanged: the request value goes to the CMF request, and the
 * same request value is echoed into the Visa response whatever the CMF response holds.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class Field117ArgentinaAgro extends BaseVISAParticipant {
    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException {
        cmfRequest.set("117", visaRequest.getString("117"));
    }

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) {
        visaResponse.set("117", visaRequest.getString("117"));
    }
}
