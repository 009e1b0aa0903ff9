/*
 * Sends each conversion to one of two converter lists. Without a request, it runs the incoming
 * list against orig. With a request, it runs the outgoing list, passing the request in orig's
 * place. In both cases the inner converters receive a null request.
 */
package org.jpos.gw.converters;

import java.util.LinkedList;
import java.util.List;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

@Deprecated
public class CompositeConverter implements CMFConverter {

    /**
     * Both lists start empty; subclasses fill them or override the getters, which both dispatch
     * methods read.
     */
    protected List<CMFConverter> incomingConverters = new LinkedList<>();
    protected List<CMFConverter> outgoingConverters = new LinkedList<>();

    protected List<CMFConverter> getIncomingConverters() {
        return incomingConverters;
    }

    protected List<CMFConverter> getOutgoingConverters() {
        return outgoingConverters;
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (request == null) {
            CMFConverter.toCMF(getIncomingConverters(), result, orig, null, context);
        } else {
            CMFConverter.toCMF(getOutgoingConverters(), result, request, null, context);
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (request == null) {
            CMFConverter.fromCMF(getIncomingConverters(), result, orig, null, context);
        } else {
            CMFConverter.fromCMF(getOutgoingConverters(), result, request, null, context);
        }
    }
}
