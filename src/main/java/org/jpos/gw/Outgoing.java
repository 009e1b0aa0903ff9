/*
 * Transaction participant that turns the host response stored in the context into the response for
 * the originating side. It requires a response with field 39 and clones it. It then runs first the
 * converters Incoming stored in the context and then its own, in the direction opposite to
 * Incoming for the same station type. Configured fields are then removed, and the result is stored
 * under the outgoing-response key. Configuration reads the remove list, the station type and the
 * context keys from properties, and it builds converters from nested converter elements.
 */
package org.jpos.gw;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Element;
import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.core.XmlConfigurable;
import org.jpos.gw.converters.CMFConverter;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.transaction.TransactionParticipant;
import org.jpos.util.Caller;

@SuppressWarnings("unchecked")
@Deprecated
public class Outgoing implements TransactionParticipant, Configurable, XmlConfigurable {

    protected StationType stationType;
    protected String originalRequest;
    protected String outgoingResponse;
    protected String queryHostResponse;
    protected int[] removeFields;
    protected List<CMFConverter> converters = Collections.emptyList();

    public int prepare (long id, Serializable context) {
        Context ctx = (Context) context;
        ISOMsg originalRequest = (ISOMsg) ctx.get(this.originalRequest);
        ISOMsg m = (ISOMsg) ctx.get (queryHostResponse);
        // A missing response, or one without a response code, fails the transaction with
        // INTERNAL_ERROR.
        if (m == null || !m.hasField(39)) {
            return ctx.getResult().fail(CMF.INTERNAL_ERROR, Caller.info(), "Response", new Object[]{}).FAIL();
        }

        // Only the clone is changed, while m stays as the host sent it and goes to the converters
        // as the source.
        ISOMsg converted = (ISOMsg)m.clone();
        try {
            // The converters Incoming stored in this context, or null when no Incoming ran in this
            // transaction.
            List<CMFConverter> incomingConverters = (List) ctx.get(Incoming.CONVERTERS);
            switch (stationType) {
                // SOURCE converts from CMF here and DESTINATION converts toward CMF, each the
                // reverse of what Incoming does for that station type.
                case SOURCE:
                    // Incoming's converters run before this participant's own, and the original
                    // request is passed so the converters can consult it.
                    CMFConverter.fromCMF(incomingConverters, converted, m, originalRequest, ctx);
                    CMFConverter.fromCMF(converters, converted, m, originalRequest, ctx);
                    break;
                case DESTINATION:
                    CMFConverter.toCMF(incomingConverters, converted, m, originalRequest, ctx);
                    CMFConverter.toCMF(converters, converted, m, originalRequest, ctx);
                    break;
            }
            ctx.log("Response holder: " + outgoingResponse);
            // Removal runs after conversion, so these fields are absent even if a converter set
            // them.
            converted.unset(removeFields);
            ctx.put(outgoingResponse, converted);
            // Returned without NO_JOIN, so this participant takes part in the commit or abort
            // phase.
            return PREPARED;
        } catch (ISOException e) {
            return ctx.getResult().fail(CMF.INTERNAL_ERROR, Caller.info(), e.getMessage(), new Object[]{}).FAIL();
        }
    }

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        // remove-fields is read as integers and later passed to unset on the converted response.
        removeFields = cfg.getInts("remove-fields");
        try {
            // An unknown station name becomes a ConfigurationException.
            stationType = StationType.valueOf(cfg.get("station-type").toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("invalid or missing station type property", e);
        }
        // Each context key falls back to the StationType's default key name when it is not
        // configured.
        this.originalRequest = cfg.get("original-request", stationType.defaultIncomingRequestKey());
        this.outgoingResponse = cfg.get("outgoing-response", stationType.defaultOutgoingResponseKey());
        this.queryHostResponse = cfg.get("query-host-response", stationType.defaultQueryHostResponseKey());
    }

    @Override
    public void setConfiguration(Element e) throws ConfigurationException {
        List<CMFConverter> converters = new LinkedList();
        for (Element ce : e.getChildren("converter")) {
            String className = ce.getAttributeValue("class");

            try {
                CMFConverter converter = (CMFConverter) Class.forName(className).newInstance();
                if (converter instanceof XmlConfigurable) {
                    ((XmlConfigurable)converter).setConfiguration(ce);
                }
                converters.add(converter);
            } catch (Exception e1) {
                // Any failure to create or configure a converter aborts configuration and wraps
                // the cause.
                throw new ConfigurationException(e1);
            }
        }
        this.converters = converters;
    }
}
