/*
 * Builds the SS response from the SS request and, when present, the CMF response. It clones the
 * request, keeping the echo fields plus the additional-<MTI> fields. It then copies the forward
 * and forward-<MTI> fields that the CMF response holds, and records that response's field 39 as
 * RC. Setting TRANSFORMATION_PHASE to toVISA sends a later BaseVISAParticipant down its toVISA
 * branch.
 */
package org.jpos.visa.participant;

import org.apache.commons.lang3.ArrayUtils;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TxnSupport;

public class PrepareVisaResponse extends TxnSupport implements AbortParticipant {

    private String[] echoDataElements;

    private String[] forwardDataElements;

    @Override
    protected int doPrepare(long id, Context ctx) throws Exception
    {
        ISOMsg ssRequest = (ISOMsg) ctx.get("SS_REQUEST");
        String txName = (String) ctx.get(ContextConstants.TXNNAME.toString());
        
        ISOMsg ssResponse = ssRequest.clone(getFields(txName));
        // The MTI is set explicitly because the clone keeps only the listed fields, which may not
        // include it.
        ssResponse.setMTI(ssRequest.getMTI());
        ssResponse.setResponseMTI();

        ISOMsg cmfResponse = (ISOMsg) ctx.get(ContextConstants.RESPONSE.name());
        if (cmfResponse != null) {
            ctx.put("RC", cmfResponse.getString(39));

            String []forward = getForwardFields(txName);
            for(String field: forward) {
                if (cmfResponse.hasField(field))
                    ssResponse.set(field, cmfResponse.getString(field));
            }

        }

        ctx.put("TRANSFORMATION_PHASE", "toVISA");
        ctx.put("SS_RESPONSE", ssResponse);

        return PREPARED | NO_JOIN;
    }

    private String[] getFields(String txName)
    {
        // An unset key yields ",", which splits to an empty array, so only the shared list is
        // used; for example, additional-0100 set to "37,41" adds fields 37 and 41.
        String[] specificFields = cfg.get("additional-" + txName, ",").split("[\\s,]+");
        return ArrayUtils.addAll(echoDataElements, specificFields);
    }
    private String[] getForwardFields(String txName)
    {
        String[] specificFields = cfg.get("forward-" + txName, ",").split("[\\s,]+");
        return ArrayUtils.addAll(forwardDataElements, specificFields);
    }

    @Override
    protected int doPrepareForAbort(long id, Context ctx) throws Exception {
        // Flags ABORT_PHASE, which BaseVISAParticipant.isAborting reads, then builds the response
        // as usual so an aborted transaction still gets a reply.
        ctx.put("ABORT_PHASE", true);
        doPrepare(id, ctx);
        return PREPARED;
    }

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        echoDataElements = cfg.get("echo-fields", ",").split("[\\s,]+");
        forwardDataElements = cfg.get("forward", ",").split("[\\s,]+");
    }
}
