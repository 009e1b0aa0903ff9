/*
 * Builds an outgoing response from the query-host response stored in the transaction context, by
 * running adapters over it and storing the result under a configured context key.
 * setConfiguration(Configuration) chooses the station type, the context keys, the fields to remove
 * and how context-registered adapters are applied. setConfiguration(Element) builds this
 * participant's own adapter list through the transaction manager's Q2 factory, so
 * setTransactionManager must run before it. doPrepare applies the adapters taken from the context
 * first, then the configured ones, all writing into one new message, and then strips the fields
 * configured for removal.
 */
package org.jpos.gw;

import java.util.ArrayList;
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
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.q2.QFactory;
import org.jpos.rc.CMF;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;
import org.jpos.transaction.TransactionManager;
import org.jpos.transaction.TransactionParticipant;
import org.jpos.transaction.TxnSupport;
import org.jpos.util.Caller;

@Deprecated
public class OutgoingAdapters extends TxnSupport
  implements TransactionParticipant, Configurable, XmlConfigurable, AbortParticipant {

  protected TransactionManager myTxnMgr;

  protected StationType stationType;
  protected String originalRequest;
  protected String outgoingResponse;
  protected String queryHostResponse;
  protected int[] removeFields;
  protected List<CMFAdapter> adapters = Collections.emptyList();

  public static enum IncomingModes { NONE, FORWARD, REVERSE }
  protected IncomingModes inAdptsMode = IncomingModes.FORWARD;

  public int doPrepare(long id, Context ctx) throws ISOException, BLException {

    // If a response was already produced, nothing is rebuilt and the participant does not join, so
    // it gets no commit or abort callback for this transaction.
    if (ctx.get(outgoingResponse) != null) {
      return PREPARED | NO_JOIN | READONLY;
    }

    ISOMsg originalRequest = (ISOMsg) ctx.get(this.originalRequest);
    ISOMsg message = (ISOMsg) ctx.get(queryHostResponse);
    // Field 39 must be present in the query-host response; without it the transaction fails with
    // INTERNAL_ERROR before any conversion.
    if (message == null || !message.hasField(39)) {
      return ctx.getResult().
          fail(CMF.INTERNAL_ERROR, Caller.info(), "Query host response not present").
          FAIL();
    }
    ISOMsg converted = new ISOMsg();

    // Adapters registered earlier in the transaction are taken from the context;
    // the configured mode skips them, keeps their order or applies them in reverse.
    List<CMFAdapter> incomingAdapters = (List<CMFAdapter>) ctx.get(IncomingAdapters.ADAPTERS);
    if (incomingAdapters != null) {
      if (inAdptsMode == IncomingModes.NONE) {
        incomingAdapters = null;
      } else if (inAdptsMode == IncomingModes.REVERSE) {
        // Reversal works on a copy so the list held in the context keeps its order for other
        // participants.
        incomingAdapters = new ArrayList<>(incomingAdapters);
        Collections.reverse(incomingAdapters);
      }
    }

    // Arguments are passed as result, orig, request: the query-host response is the source of the
    // conversion and the original request is available for echoing. SOURCE converts out of CMF and
    // DESTINATION converts into CMF.
    switch (stationType) {
      case SOURCE:
        CMFAdapter.fromCMF(incomingAdapters, converted, message, originalRequest, ctx);
        CMFAdapter.fromCMF(adapters, converted, message, originalRequest, ctx);
        break;
      case DESTINATION:
        CMFAdapter.toCMF(incomingAdapters, converted, message, originalRequest, ctx);
        CMFAdapter.toCMF(adapters, converted, message, originalRequest, ctx);
        break;
    }

    // Drop the configured fields from the converted response.
    converted.unset(removeFields);

    ctx.put(outgoingResponse, converted);

    return PREPARED;
  }

  /**
   * The abort path builds the response the same way, so a reply is produced even when the
   * transaction aborts.
   */
  protected int doPrepareForAbort(long id, Context ctx) throws Exception {
    return doPrepare(id, ctx);
  }

  public void setTransactionManager(TransactionManager txnmgr) {

    this.myTxnMgr = txnmgr;

  }

  public void setConfiguration(Configuration cfg) throws ConfigurationException {

    super.setConfiguration(cfg);
    removeFields = cfg.getInts("remove-fields");

    try {
      // An unrecognised name makes valueOf throw IllegalArgumentException, which is rethrown as
      // ConfigurationException. The station type must be resolved before the keys below, because
      // it supplies their defaults.
      stationType = StationType.valueOf(cfg.get("station-type").toUpperCase());
    } catch (IllegalArgumentException e) {
      throw new ConfigurationException("invalid or missing station type property", e);
    }

    // Each key falls back to the station type's default; for DESTINATION the query-host response
    // is read from "DS_RESPONSE" and the result is written under RESPONSE.
    originalRequest = cfg.get("original-request", stationType.defaultIncomingRequestKey());
    outgoingResponse = cfg.get("outgoing-response", stationType.defaultOutgoingResponseKey());
    queryHostResponse = cfg.get("query-host-response", stationType.defaultQueryHostResponseKey());

    // Defaults to the current mode, FORWARD; matching ignores case, so "reverse" selects REVERSE.
    String iamCfg = cfg.get("incoming-adapters-mode", inAdptsMode.name());
    try {
      inAdptsMode = IncomingModes.valueOf(iamCfg.toUpperCase());
    }
    catch (IllegalArgumentException ex) {
      throw new ConfigurationException("invalid value for 'incoming-adapters-mode' (" + iamCfg +
        "); Must be one from the list 'none', 'forward', 'reverse'");
    }
  }

  public void setConfiguration(Element e) throws ConfigurationException {

    // Relies on myTxnMgr having been set, since the factory comes from its server.
    QFactory qfact = myTxnMgr.getServer().getFactory();
    List<CMFAdapter> adapters = new LinkedList<>();
    for (Element ce : e.getChildren("adapter")) {
      String className = ce.getAttributeValue("class");
      try {
        CMFAdapter adapter = (CMFAdapter) qfact.newInstance(className);
        qfact.setLogger(adapter, ce);
        qfact.setConfiguration(adapter, ce);
        adapters.add(adapter);
      } catch (Exception e1) {
        throw new ConfigurationException("can't instantiate adapter " + className, e1);
      }
    }
    //noinspection Java9CollectionFactory
    this.adapters = Collections.unmodifiableList(adapters);
  }

}
