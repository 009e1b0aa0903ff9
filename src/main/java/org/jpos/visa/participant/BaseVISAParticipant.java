/*
 * Transaction participant that sends each message through one of two conversion hooks, chosen by
 * the context's TRANSFORMATION_PHASE. With toCMF, ssVisa2CMF gets the SS and CMF requests. With
 * toVISA, cmf2SSVisa gets both requests and both responses. Both hooks are empty here, so
 * subclasses supply the field mapping. Any configured type other than SS throws, and an unknown
 * phase aborts.
 */
package org.jpos.visa.participant;

import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TxnSupport;

public class BaseVISAParticipant extends TxnSupport implements AbortParticipant
{

    private String type;

    @Override
    protected int doPrepare(long id, Context ctx) throws Exception
    {
        // A missing phase defaults to toCMF, so without an earlier participant setting it, the
        // request conversion runs.
        String phase = ctx.getString("TRANSFORMATION_PHASE", "toCMF");

        ISOMsg visaRequest = (ISOMsg) ctx.get("SS_REQUEST");
        ISOMsg visaResponse = (ISOMsg) ctx.get("SS_RESPONSE");

        ISOMsg cmfRequest = (ISOMsg) ctx.get(ContextConstants.REQUEST.name());
        ISOMsg cmfResponse = (ISOMsg) ctx.get(ContextConstants.RESPONSE.name());

        if (phase.equalsIgnoreCase("toCMF")) {
            if ("SS".equalsIgnoreCase(type)) {
                ssVisa2CMF(visaRequest, cmfRequest, ctx);
                return PREPARED | NO_JOIN;
            } else {
                throw new UnsupportedOperationException("DS - Not jet supported");
            }
        } else if (phase.equalsIgnoreCase("toVISA")) {
            if ("SS".equalsIgnoreCase(type)) {
                cmf2SSVisa(visaRequest, cmfRequest, cmfResponse, visaResponse , ctx);
                return PREPARED | NO_JOIN;
            } else {
                throw new UnsupportedOperationException("DS - Not jet supported");
            }
        } else {
            return ABORTED;
        }
    }

    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse , ISOMsg visaResponse, Context ctx) throws ISOException, BLException
    {
        // common transformations
    }

    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException
    {
        // common transformations
    }

    @Override
    protected int doPrepareForAbort(long id, Context ctx) throws Exception
    {
        // The abort path runs the same conversion but drops its result, so it reports PREPARED
        // even for an unknown phase.
        doPrepare(id, ctx);
        return PREPARED;
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException
    {
        super.setConfiguration(cfg);

        // The type defaults to SS, the only value doPrepare accepts, compared without regard to
        // case.
        type = cfg.get("type", "SS");
    }

    protected boolean isAborting(Context ctx)
    {
        return ctx.get("ABORT_PHASE", true);
    }


}
