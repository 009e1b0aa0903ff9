/*
 * Groups child adapters into an incoming list and an outgoing list and picks one by whether a
 * request message is supplied. Before delegating, it copies data elements from orig into result;
 * when a request is given it also removes configured invalid response fields after the children
 * have run.
 */
package org.jpos.gw.adapters;

import java.util.LinkedList;
import java.util.List;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public class CompositeAdapter implements CMFAdapter {
    protected List<CMFAdapter> incomingAdapters = new LinkedList<>();
    protected List<CMFAdapter> outgoingAdapters = new LinkedList<>();
    protected String[] compatibleDataElements;
    protected String[] incompatibleDataElements;
    /**
     * With null echo fields nothing is copied from the request.
     */
    protected String[] cmfEchoFields = null;
    protected String[] extEchoFields = null;
    /**
     * Empty by default, so unset removes nothing unless fields are configured.
     */
    protected String[] cmfInvalidResponseFields = new String[0];
    protected String[] extInvalidResponseFields = new String[0];

    protected List<CMFAdapter> getIncomingAdapters() {
        return incomingAdapters;
    }

    protected List<CMFAdapter> getOutgoingAdapters() {
        return outgoingAdapters;
    }

    /**
     * Three merges, in order: the compatible fields of orig, the echo fields of request, then all
     * of orig except the incompatible fields. A field present in more than one source is taken
     * from the later merge.
     */
    protected void copyDataElements(ISOMsg result, ISOMsg orig, ISOMsg request, String... echoFields) {
        if (compatibleDataElements != null && compatibleDataElements.length > 0) {
            result.merge(orig.clone(compatibleDataElements));
        }

        if (request != null) {
            if (echoFields != null && echoFields.length > 0) {
                result.merge(request.clone(echoFields));
            }
        }

        // A null array skips this copy, while an empty array copies every field of orig.
        if (incompatibleDataElements != null) {
            ISOMsg m = (ISOMsg) orig.clone();
            m.unset(incompatibleDataElements);
            result.merge(m);
        }
    }

    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {
        copyDataElements(result, orig, request, cmfEchoFields);

        // With no request the incoming list runs, and it is given null for the request.
        if (request == null) {
            CMFAdapter.toCMF(getIncomingAdapters(), result, orig, null, context);
        } else {
            CMFAdapter.toCMF(getOutgoingAdapters(), result, orig, request, context);

            // Removal happens after the children, so fields they set are removed too.
            result.unset(cmfInvalidResponseFields);
        }
    }

    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException, BLException {
        copyDataElements(result, orig, request, extEchoFields);

        if (request == null) {
            CMFAdapter.fromCMF(getIncomingAdapters(), result, orig, null, context);
        } else {
            CMFAdapter.fromCMF(getOutgoingAdapters(), result, orig, request, context);

            result.unset(extInvalidResponseFields);
        }
    }

    /**
     * The same instance is added to both lists and runs in either direction.
     */
    public void addAdapter(CMFAdapter adapter) {
        addIncomingAdapter(adapter);
        addOutgoingAdapter(adapter);
    }

    public void addIncomingAdapter(CMFAdapter adapter) {
        getIncomingAdapters().add(adapter);
    }

    public void addOutgoingAdapter(CMFAdapter adapter) {
        getOutgoingAdapters().add(adapter);
    }
}
