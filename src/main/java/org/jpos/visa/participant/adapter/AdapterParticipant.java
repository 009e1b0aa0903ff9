/*
 * Wraps a CMFAdapter so that its conversions run inside the Visa participant hooks. The request
 * hook delegates to toCMF and the response hook to fromCMF. The adapter comes either from the
 * one-argument constructor or from XML configuration. In the XML case, the class named by the
 * adapter attribute is built through the Q2 factory and given the same element for its logger and
 * configuration. The no-argument constructor leaves the adapter null, so setConfiguration must run
 * before either hook.
 */
package org.jpos.visa.participant.adapter;

import org.jdom2.Element;
import org.jpos.core.ConfigurationException;
import org.jpos.core.XmlConfigurable;
import org.jpos.ee.BLException;
import org.jpos.gw.adapters.CMFAdapter;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.q2.Q2;
import org.jpos.q2.QFactory;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Generic adapter, receive a instance of CMFAdapter
 * and add VISA->CMF and CMF->VISA conversion transparently 
 * build it.
 * 
 * This object is useful when a CMFAdapter exists and must 
 * be reused in a VISA environment
 */
public class AdapterParticipant extends BaseVISAParticipant implements XmlConfigurable {
    private CMFAdapter adapter;

    public AdapterParticipant() {
        super();
    }

    public AdapterParticipant (CMFAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        // The third argument is null on the request side; on the response side that slot receives
        // the Visa request.
        this.adapter.toCMF(cmfRequest, visaRequest, null, ctx);
    }

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException, BLException {
        // When there is no CMF response, the Visa response is left untouched.
        if( cmfResponse != null ){
            this.adapter.fromCMF(visaResponse, cmfResponse, visaRequest, ctx);
        }
    }

    @Override
    public void setConfiguration(Element e) throws ConfigurationException {
        QFactory beanFactory = Q2.getQ2().getFactory();
        String className = e.getAttributeValue("adapter");
        if( className == null ){
            throw new ConfigurationException("Empty adapter class name");
        }
        this.adapter = (CMFAdapter) beanFactory.newInstance(className);
        beanFactory.setLogger(this.adapter, e);
        beanFactory.setConfiguration(this.adapter, e);
    }
}
