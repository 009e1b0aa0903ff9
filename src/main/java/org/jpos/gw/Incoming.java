/*
 * Transaction participant that makes a filtered copy of the incoming ISO request, runs the
 * configured converters over it and stores the result under a second context key. Configuration
 * happens in two passes: setConfiguration(Configuration) reads the field lists, the station type
 * and the context keys, and setConfiguration(Element) instantiates converter classes from nested
 * converter elements. prepare clones the request and strips fields from the copy. It then calls
 * toCMF or fromCMF according to the station type, and stores both the copy and the converter list
 * so a later participant can reuse them.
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
import org.jpos.iso.ISOUtil;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.transaction.TransactionParticipant;
import org.jpos.util.Caller;

@SuppressWarnings("unchecked")
@Deprecated
public class Incoming implements TransactionParticipant, Configurable, XmlConfigurable {

    protected Configuration cfg;
    /**
     * Stays empty until setConfiguration(Element) runs, so with no converter elements prepare
     * passes an empty list.
     */
    protected List<CMFConverter> converters = Collections.emptyList();
    protected int[] compatibleDataElements;
    protected int[] incompatibleDataElements;
    protected StationType stationType;
    protected String incomingRequest;
    protected String queryHostRequest;

    public static final String CONVERTERS = "converters";

    public int prepare (long id, Serializable context)
    {
        Context ctx = (Context)context;
        ISOMsg m =(ISOMsg) ctx.get (incomingRequest);
        try {
            // A non-empty compatible list keeps only those fields, and otherwise the whole message
            // is cloned; with compatible fields 0, 3 and 4 the copy carries only those three.
            ISOMsg converted = compatibleDataElements.length > 0
              ? (ISOMsg) m.clone(compatibleDataElements)
              : (ISOMsg) m.clone();

            // Removal always runs after cloning, so a field named in both lists ends up absent
            // from the copy.
            converted.unset (incompatibleDataElements);
            // Only SOURCE converts toward CMF, and any other station type takes the fromCMF
            // branch. The untouched request goes alongside the copy, and null fills the
            // original-request argument.
            if(stationType == StationType.SOURCE){
                CMFConverter.toCMF(converters,converted,m,null,ctx);
            } else {
                CMFConverter.fromCMF(converters,converted,m,null,ctx);
            }

            ctx.put (queryHostRequest, converted);
            // Stored so Outgoing can run the same converters on the response in the opposite
            // direction.
            ctx.put(CONVERTERS,converters);
            // NO_JOIN keeps this participant out of the commit and abort phases.
            return PREPARED | READONLY | NO_JOIN;
        } catch (ISOException e) {
            // A conversion ISOException becomes an INTERNAL_ERROR result carrying the exception
            // message, and the failed status is returned.
            return
            ctx.getResult().fail(CMF.INTERNAL_ERROR, Caller.info(), e.getMessage(), new Object[]{}).FAIL();
        }
    }

    @Override
    public void setConfiguration(Configuration cfg) {
        this.cfg = cfg;
        // Both lists are parsed to int arrays, and prepare reads their length, so this method must
        // run before prepare.
        compatibleDataElements = ISOUtil.toIntArray(cfg.get ("compatible-fields"));
        incompatibleDataElements = ISOUtil.toIntArray(cfg.get ("incompatible-fields"));
        // station-type is upper-cased and matched to a StationType constant, whose defaults then
        // name the context keys when incoming-request or query-host-request are not configured.
        stationType = StationType.valueOf(cfg.get("station-type").toUpperCase());
        incomingRequest = cfg.get ("incoming-request",stationType.defaultIncomingRequestKey());
        queryHostRequest = cfg.get ("query-host-request",stationType.defaultQueryHostRequestKey());
    }

    @Override
    public void setConfiguration(Element e) throws ConfigurationException {
        List<CMFConverter> converters = new LinkedList();
        for (Element ce : e.getChildren("converter")) {
            String className = ce.getAttributeValue("class");

            try {
                // Each converter class needs a public no-argument constructor, and XmlConfigurable
                // converters receive their own converter element.
                CMFConverter converter = (CMFConverter) Class.forName(className).newInstance();
                if (converter instanceof XmlConfigurable) {
                    ((XmlConfigurable)converter).setConfiguration(ce);
                }
                converters.add(converter);
            } catch (Exception e1) {
                // Any failure, such as an unknown class or a class of the wrong type, aborts
                // configuration with the class name in the message.
                throw new ConfigurationException("can't instantiate converter " + className, e1);
            }
        }
        // Made read-only because the same list instance is later shared through the context.
        this.converters = Collections.unmodifiableList(converters);
    }
}
