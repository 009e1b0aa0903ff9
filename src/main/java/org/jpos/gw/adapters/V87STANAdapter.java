/*
 * Maps DE11 between its outgoing form and a 12-digit CMF form, taking the request's DE11 whenever
 * a request carrying it is given. toCMF left-pads with zeros to 12 characters, and fromCMF drops
 * the first six.
 */
package org.jpos.gw.adapters;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;

public class V87STANAdapter implements CMFAdapter {
    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (orig.hasField(11)) {
            if (request != null && request.hasField(11)) {
                result.set(11, request.getString(11));
            } else {
                // For example, 000000123456 becomes 123456.
                result.set(11, orig.getString(11).substring(6));
            }
        }
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (orig.hasField(11)) {
            if (request != null && request.hasField(11)) {
                result.set(11, request.getString(11));
            } else {
                result.set(11, ISOUtil.zeropad(orig.getString(11), 12));
            }
        }
    }
}
