/*
 * Transaction participant that converts an incoming ISO request with adapters created through the
 * Q2 factory. doPrepare fetches the request, derives a working copy, runs the adapters toward or
 * from CMF by station type, and stores the copy under the query-host key. Adapter failures become
 * transaction results, and an IncomingException also produces a reply message whose field 39 is
 * the exception message. setTransactionManager must be called before setConfiguration(Element),
 * because adapter creation goes through that manager's server factory.
 */
package org.jpos.gw;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Element;
import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.core.XmlConfigurable;
import org.jpos.ee.BLException;
import org.jpos.gw.adapters.CMFAdapter;
import org.jpos.gw.rc.IncomingException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.q2.QFactory;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TransactionManager;
import org.jpos.transaction.TransactionParticipant;
import org.jpos.transaction.TxnSupport;
import org.jpos.util.Caller;

@SuppressWarnings("unchecked")
public class IncomingAdapters extends TxnSupport
  implements TransactionParticipant, Configurable, XmlConfigurable {

    protected TransactionManager myTxnMgr;
    /**
     * Stays empty until setConfiguration(Element) runs.
     */
    protected List<CMFAdapter> adapters = Collections.emptyList();
    /**
     * Field names as strings, split from comma- or whitespace-separated configuration; "2, 3 4"
     * gives "2", "3" and "4".
     */
    protected String[] compatibleDataElements;
    protected String[] incompatibleDataElements;
    protected StationType stationType;
    protected String incomingRequest;
    protected String queryHostRequest;
    protected String responseName;

    public static final String ADAPTERS = "adapters";

    public int doPrepare (long id, Context ctx) throws BLException, ISOException {
        ISOMsg req =(ISOMsg) ctx.get (incomingRequest);
        // With no request there is nothing to convert, so the transaction fails with
        // INTERNAL_ERROR before any adapter runs.
        if (req == null) {
            return
            ctx.getResult().fail(CMF.INTERNAL_ERROR, Caller.info(), "Incoming message not present", new Object[]{}).FAIL();
        }

        ISOMsg converted;

        // The branches are exclusive. A compatible list wins and the incompatible list is then
        // ignored. An incompatible list alone strips fields from a full clone. With neither list,
        // the adapters start from an empty message.
        if (compatibleDataElements.length > 0)
            converted = req.clone (compatibleDataElements);
        else if (incompatibleDataElements.length > 0) {
            converted = (ISOMsg) req.clone();
            converted.unset (incompatibleDataElements);
        } else
            converted = new ISOMsg();

        // Stored before conversion, so the adapters stay in the context even when the transaction
        // fails below.
        ctx.put(ADAPTERS, adapters);
        try {
            // A station type matching neither case leaves the copy as derived above.
            switch (stationType) {
                case SOURCE:
                    CMFAdapter.toCMF(adapters, converted, req, null, ctx);
                    break;
                case DESTINATION:
                    CMFAdapter.fromCMF(adapters, converted, req, null, ctx);
                    break;
            }
        } catch (IncomingException e) {
           // The reply is a clone of the request with a response MTI, so the request fields are
           // echoed back; a 0200 request yields 0210.
           ISOMsg r = (ISOMsg) req.clone();
           r.setResponseMTI();
           // The exception message is used directly as the field 39 response code.
           r.set(39, e.getMessage());
           ctx.put(responseName, r);
           // The top stack frame of the exception is recorded as the failure's source location.
           return ctx.getResult().fail(e, e.getStackTrace()[0].toString(), e.getDetail(), new Object[]{}).FAIL();
        } catch (BLException e){
           try {
               // A BLException whose message names a CMF constant becomes that result code.
               // Otherwise valueOf throws IllegalArgumentException, and the original BLException
               // propagates out of doPrepare.
               return ctx.getResult().fail(CMF.valueOf(e.getMessage()), e.getStackTrace()[0].toString(), e.getDetail(), new Object[]{}).FAIL();
           } catch (IllegalArgumentException ex){
               throw e;
           }
        }

        ctx.put (queryHostRequest, converted);
        // NO_JOIN keeps this participant out of the commit and abort phases.
        return PREPARED | NO_JOIN;
    }

    /**
     * Must run before setConfiguration(Element), which dereferences this manager.
     */
    public void setTransactionManager(TransactionManager txnmgr) {
        this.myTxnMgr = txnmgr;
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        // The superclass reads its own settings first.
        super.setConfiguration(cfg);
        // The "," default splits to an empty array, so a missing property counts as no fields.
        compatibleDataElements = cfg.get ("compatible-fields", ",").split("[\\s,]+");
        incompatibleDataElements = cfg.get("incompatible-fields", ",").split("[\\s,]+");
        try {
            // An unknown station name raises IllegalArgumentException, which is reported as a
            // ConfigurationException.
            stationType = StationType.valueOf(cfg.get("station-type").toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("invalid or missing station type property", e);
        }
        incomingRequest = cfg.get("incoming-request", stationType.defaultIncomingRequestKey());
        queryHostRequest = cfg.get("query-host-request", stationType.defaultQueryHostRequestKey());
        // The response key defaults to the name of ContextConstants.RESPONSE.
        responseName = cfg.get("response", ContextConstants.RESPONSE.name());
    }

    @Override
    public void setConfiguration(Element e) throws ConfigurationException {
        QFactory qfact = myTxnMgr.getServer().getFactory();
        List<CMFAdapter> adapters = new LinkedList();
        for (Element ce : e.getChildren("adapter")) {
            String className = ce.getAttributeValue("class");

            try {
                // The Q2 factory creates each adapter, gives it a logger and configures it from
                // its own adapter element.
                CMFAdapter adapter = (CMFAdapter)qfact.newInstance(className);
                qfact.setLogger (adapter, ce);
                qfact.setConfiguration (adapter, ce);
                adapters.add(adapter);
            } catch (Exception e1) {
                e1.printStackTrace();
                // Any failure aborts configuration with the class name in the message.
                throw new ConfigurationException("can't instantiate adapter " + className, e1);
            }
        }
        // Made read-only because the same list instance is shared through the context.
        this.adapters = Collections.unmodifiableList(adapters);
    }
}
