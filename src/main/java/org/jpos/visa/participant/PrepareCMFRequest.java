package org.jpos.visa.participant;

import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TxnSupport;

/**
 * Prepare CMF request message. This base implementation just copies all the compatible data elements to a new message.
 */
public class PrepareCMFRequest
  extends TxnSupport
  implements AbortParticipant {

    private String[] compatibleDataElements;

    @Override
    protected int doPrepare(long id, Context ctx) throws ISOException
    {

        ISOMsg ssRequest = (ISOMsg) ctx.get("SS_REQUEST");
        ISOMsg cmfRequest = createCMFRequest(ssRequest);

        cmfRequest.set("113.25", "SS-VISA");
        cmfRequest.set("113.2", "106");


        // Tells later BaseVISAParticipant steps to run the toCMF transformation.
        ctx.put("TRANSFORMATION_PHASE", "toCMF");
        ctx.put(ContextConstants.TXNNAME.toString(), ssRequest.getMTI());
        ctx.put(ContextConstants.REQUEST.toString(), cmfRequest);
        ctx.put(ContextConstants.DESTINATION.toString(), "jpts");

        return PREPARED | NO_JOIN;
    }

    protected ISOMsg createCMFRequest(ISOMsg ssRequest)
    {
        // Default base implementation just clones the message and copies compatible discrete data elements
        ISOMsg created = ssRequest.clone(compatibleDataElements);
        // The packager is cleared so the CMF message is not packed with the Visa request's
        // packager.
        created.setPackager(null);
        return created;
    }

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        // Fields are separated by commas or whitespace, e.g. "0,2 3" gives [0, 2, 3]. The default
        // "," yields an empty list.
        compatibleDataElements = cfg.get("compatible-fields", ",").split("[\\s,]+");
    }
}
