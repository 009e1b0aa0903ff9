/*
 * Fills the CMF request's local date fields by delegating to a V87DateAdapter. If field 12 is
 * still missing afterwards, it builds that field from the local clock. One wrapped adapter
 * instance is created per participant and reused for every request.
 */
package org.jpos.visa.participant.adapter;

import java.util.Calendar;

import org.jpos.gw.adapters.V87DateAdapter;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map the local date fields and generate field 12 if missing
 */
public class LocalDateAdapter extends BaseVISAParticipant {
    private final V87DateAdapter wrapped = new V87DateAdapter();

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException {
        wrapped.toCMF(cmfRequest, visaRequest, null, ctx);
        //Set date if not exists
        if(!cmfRequest.hasField(12)) {
            Calendar calendar = Calendar.getInstance();
            // Prepends the four-digit year to ISODate.getDateTime's MMddHHmmss text, giving a
            // yyyyMMddHHmmss value.
            cmfRequest.set(12, calendar.get(Calendar.YEAR) +
                ISODate.getDateTime(calendar.getTime()));
        }
    }

}
