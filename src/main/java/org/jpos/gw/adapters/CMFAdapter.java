/*
 * Converts messages into and out of CMF. The default methods do nothing, so an implementation
 * overrides only the directions it needs. The static helpers run a list of adapters in order, each
 * writing into the same result message, and treat a null list as nothing to do.
 */
package org.jpos.gw.adapters;

import java.util.List;

import org.jpos.ee.BLException;
import org.jpos.gw.StationType;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public interface CMFAdapter {
    default void setStationType(StationType st){}
    default void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {}
    default void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {}

    static void toCMF(List<CMFAdapter> adapters, ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {
        // A null list is a no-op, which is how callers disable a whole group of adapters.
        if (adapters == null) {
            return;
        }

        for (CMFAdapter adapter : adapters) {
            adapter.toCMF(result, orig, request, context);
        }
    }

    static void fromCMF(List<CMFAdapter> adapters, ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {
        if (adapters == null) {
            return;
        }

        for (CMFAdapter adapter : adapters) {
            adapter.fromCMF(result, orig, request, context);
        }
    }

}
