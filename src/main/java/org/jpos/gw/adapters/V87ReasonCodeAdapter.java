/*
 * toCMF gives an exact 0400 MTI a DE25 of 0000 and removes DE39, leaving other MTIs untouched.
 * fromCMF always removes DE25 from the result.
 */
package org.jpos.gw.adapters;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public class V87ReasonCodeAdapter implements CMFAdapter {
    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (orig.getMTI().equals("0400")) {
            // reversals get a default DE25 and no DE39
            result.set(25, "0000");
            result.unset(39);
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        result.unset(25);
    }
}
