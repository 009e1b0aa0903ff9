/*
 * Copies subfield 113.40 from the Visa request to the same path in the CMF request when present.
 * Otherwise the CMF request is left untouched.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map trace id field
 */
public class TraceIDAdapter extends BaseVISAParticipant {
    static final String TRACE_ID_PATH = "113.40";

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if(!visaRequest.hasField(TRACE_ID_PATH)) return;
        cmfRequest.set(TRACE_ID_PATH, visaRequest.getString(TRACE_ID_PATH));
    }

}
