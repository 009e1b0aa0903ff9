/*
 * Builds a 14-digit local date-time in field 12 of result from orig's fields 13 and 12 when both
 * are present, or otherwise from field 7. It also rewrites field 15 as yyyyMMdd and copies field
 * 13 into field 17.
 */
package org.jpos.gw.converters;

import java.util.Date;
import java.util.Optional;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

@Deprecated
public class V87DateConverter implements CMFConverter {


    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        Date d = null;
        Optional<String> f13 = Optional.ofNullable(orig.getString(13));
        if (orig.hasField(12) && f13.isPresent()) {
            d =  ISODate.parseISODate(f13.get() + orig.getString(12));
        } else if (orig.hasField(7) ) {
            d = ISODate.parseISODate(orig.getString(7));
        }

        if (d != null)
            result.set(12, ISODate.formatDate(d, "yyyyMMddHHmmss"));

        if (orig.hasField(15)) {
            // Appends a fixed 120000 time before parsing; only the date part is kept in the
            // output.
            result.set(15, ISODate.formatDate(ISODate.parseISODate(orig.getString(15).concat("120000")), "yyyyMMdd"));
        }
        f13.ifPresent(f -> result.set(17, f));
    }

}
