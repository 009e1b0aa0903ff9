/*
 * Converts date fields between v87 and CMF. Toward CMF, fields 13 and 12, or field 7 when either
 * is missing, become a 14-digit field 12, and field 15 gains a year. Going back, field 12 is split
 * into time (12) and date (13), and field 15 loses its year. Field 17 is copied in both
 * directions.
 */
package org.jpos.gw.adapters;

import java.util.Date;
import java.util.Optional;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public class V87DateAdapter implements CMFAdapter {

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        Date d = null;
        Optional<String> f13 = Optional.ofNullable(orig.getString(13));
        if(orig.hasField(12) && f13.isPresent()) {
            // Field 13 goes before field 12, so the text parsed is MMdd followed by HHmmss.
            d = ISODate.parseISODate(f13.get() + orig.getString(12));
        } else if(orig.hasField(7)) {
            d = ISODate.parseISODate(orig.getString(7));
        }
        result.set(7, orig.getString(7));
        if (d != null)
            result.set(12, ISODate.formatDate(d, "yyyyMMddHHmmss"));
        if(orig.hasField(15)) {
            // "120000" fixes the time at noon so that MMdd parses as a full date, which is then
            // written as yyyyMMdd.
            result.set(15, ISODate.formatDate(ISODate.parseISODate(orig.getString(15).concat("120000")), "yyyyMMdd"));
        }
        if(orig.hasField(17)) {
            result.set(17, orig.getString(17));
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        
        // The request's own field 12 is echoed, so any field 13 derived from CMF is skipped.
        if(request != null && request.hasField(12)) {
            result.set(12, request.getString(12));
        } else if(orig.hasField(12)) {
            Date d = ISODate.parseISODate(orig.getString(12));
            result.set(12, ISODate.formatDate(d, "HHmmss"));
            result.set(13, ISODate.formatDate(d, "MMdd")); 
        }
        if(orig.hasField(15)) {
            String cmf15 = orig.getString(15);
            // Only an 8-character yyyyMMdd is accepted; its last four characters become MMdd. Any
            // other length throws.
            if (cmf15.length() == 8) {
                result.set(15, cmf15.substring(4));
            } else throw new ISOException("Badly formatted CMF-15 (expected MMdd format; got '"+cmf15+"')");
        }
        if(orig.hasField(17)) {
            result.set(17, orig.getString(17));
        }
    }

}
