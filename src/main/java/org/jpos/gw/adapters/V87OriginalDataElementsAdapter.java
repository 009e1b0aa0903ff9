/*
 * Translates between DE90 original data elements and a DE56 serialized by
 * OriginalDataElementsWrapper. toCMF reads DE90 when it is present; otherwise, for an MTI whose
 * class digit is 4 or whose function digit is 2, it builds the original data from the message's
 * own fields. fromCMF turns DE56 back into a 42-character DE90, or copies DE90 from the request.
 * defaultMsgClass replaces the version digit of the original MTI, and takeOrigDateFromF12 controls
 * whether the fallback path sets the original date.
 */
package org.jpos.gw.adapters;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jpos.cmf.OriginalDataElementsWrapper;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public class V87OriginalDataElementsAdapter implements CMFAdapter {
    protected char defaultMsgClass = '2';
    protected boolean takeOrigDateFromF12 = true;


    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        OriginalDataElementsWrapper wrapper = new OriginalDataElementsWrapper();
        if (orig.hasField(90)) {
            String f90 = orig.getString(90);
            // DE90 is sliced as MTI (0-4), STAN (4-10), a 10-character date (10-20) and acquirer
            // code (20-31); with the default class '2', an original 0200 becomes 2200.
            wrapper.setOriginalMTI(getDefaultMsgClass() + f90.substring(1, 4));
            wrapper.setOriginalSTAN(Integer.parseInt(f90.substring(4, 10)));
            Date originalDate = ISODate.parseISODate(f90.substring(10, 20));
            wrapper.setOriginalLocalDate(originalDate);
            wrapper.setOriginalAcquiringInstCode(f90.substring(20, 31));
            result.set(new ISOField(56, wrapper.serialize()));
        } else if (orig.getMTI().charAt(1) == '4' || orig.getMTI().charAt(2) == '2') {
            wrapper.setOriginalMTI(getDefaultMsgClass() + orig.getMTI().substring(1));
            wrapper.setOriginalSTAN(Integer.parseInt(orig.getString(11)));
            if (isTakeOrigDateFromF12()) {
                // original date needs both DE13 and DE12
                if (orig.hasField(12) && orig.hasField(13)) {
                    Date originalDate = ISODate.parseISODate(orig.getString(13) + orig.getString(12));
                    wrapper.setOriginalLocalDate(originalDate);
                }
            }
            // When DE32 is absent, eleven zeros stand in for the acquiring institution code.
            wrapper.setOriginalAcquiringInstCode(orig.hasField(32) ? orig.getString(32) : "00000000000");
            result.set(new ISOField(56, wrapper.serialize()));
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (orig.hasField(56)) {
            // When a request is given, its DE90 is echoed back as it is and DE56 is not parsed.
            if (request != null) {
                result.set(90, request.getString(90));
            } else {
                String f56 = orig.getString(56);
                StringBuilder sb = new StringBuilder(42);
                // The DE90 built here is '0' plus DE56 characters 1-4, then 10-16, then 20-30,
                // then 30 up to 41, padded to 11, then DE33 padded to 11, giving 4+6+10+11+11 = 42
                // characters.
                sb.append('0').append(f56, 1, 4);
                sb.append(f56, 10, 16);
                sb.append(f56, 20, 30);
                String acqId = f56.substring(30, Math.min(41, f56.length()));
                acqId = StringUtils.leftPad(acqId, 11, '0');
                sb.append(acqId);
                sb.append(orig.hasField(33) ? StringUtils.leftPad(orig.getString(33), 11, '0') : "00000000000");

                result.set(90, sb.toString());
            }
        }
    }

    public char getDefaultMsgClass() {
        return defaultMsgClass;
    }

    public void setDefaultMsgClass(char defaultMsgClass) {
        this.defaultMsgClass = defaultMsgClass;
    }

    public boolean isTakeOrigDateFromF12() {
        return takeOrigDateFromF12;
    }

    public void setTakeOrigDateFromF12(boolean takeOrigDateFromF12) {
        this.takeOrigDateFromF12 = takeOrigDateFromF12;
    }
}
