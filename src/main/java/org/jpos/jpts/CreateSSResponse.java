/*
 * Builds the reply to the incoming request and stores it as SS_RESPONSE. It clones SS_REQUEST,
 * switches it to the response MTI, sets the result code and other TranLog values, then runs a
 * fixed sequence of helpers. These copy values from DS_RESPONSE when it exists, add batch totals,
 * balances and host command replies, and carry over installment data. The order counts, because a
 * later helper may overwrite a field set by an earlier one. As an AbortParticipant it also answers
 * on the abort path through doPrepareForAbort.
 */
package org.jpos.jpts;

import org.apache.commons.lang3.StringUtils;
import org.jpos.ee.Batch;
import org.jpos.ee.BatchCounters;
import org.jpos.ee.TranLog;
import org.jpos.ee.TranLogBatch;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;

public class CreateSSResponse extends JPTSTxnSupport implements AbortParticipant {
    /**
     * Subfield path copied from the DS response only when present there.
     */
    public static final String VISA_CVV2_RESULT_CODE = "44.10";

    protected int doPrepare (long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get("TRANLOG");
        ISOMsg req = (ISOMsg) ctx.get ("SS_REQUEST");
        ISOMsg dsResp = (ISOMsg) ctx.get( "DS_RESPONSE");
        ISOMsg resp  = (ISOMsg) req.clone();
        resp.setResponseMTI();
        resp.set(39, tl.getIrc());
        // Field 36 echoed from the request is cleared first. It comes back only as "ERR:" plus the
        // display message, and only for a result other than "0000" with non-blank text.
        resp.unset(36);
        if (!"0000".equals(tl.getIrc()) && StringUtils.isNotBlank(tl.getDisplayMessage())) {
            resp.set(36, "ERR:" + tl.getDisplayMessage());
        }

        resp.set(37, tl.getSsRrn());
        resp.set(38, tl.getApprovalNumber());

        resp.set(42, tl.getMid());
        if (tl.getExtrc() != null)
            resp.set(63, tl.getExtrc());
        resp.set(59, tl.getDsTransportData());
        // Fields set above may be replaced here. For example, field 63 from the TranLog gives way
        // to the DS response's field 63 whenever a DS response exists.
        handleFieldsFromDSResponse(dsResp, resp);
        checkBatchCounters(tl, resp);
        handleAdditionalAmounts(tl, resp);
        handleSmwTranlog(tl, resp);
        handleField125(dsResp, resp);
        setDataForVTS(dsResp, resp);
        handleIssuerInstallments(dsResp, resp);
        ctx.put ("SS_RESPONSE", resp);
        return PREPARED | NO_JOIN;
    }
    private void handleField125(ISOMsg dsResp, ISOMsg resp) throws ISOException {
        if (dsResp != null && dsResp.hasField(125)) {
            ISOComponent f125 = dsResp.getComponent(125);
            resp.set(f125);
        }
    }

    /**
     * Balances are returned in field 54 only for an approval ("0000").
     */
    private void handleAdditionalAmounts(TranLog tl, ISOMsg resp) {
        if ("0000".equals (tl.getIrc())) {
            if (tl.getReturnedBalances() != null) {
                resp.set (54, tl.getReturnedBalances());
            }
        }
    }
    /**
     * Fields 4 and 6 are set as components, so they keep their own field numbers. Field 55 is
     * cleared before the DS value is set, so the request's chip data is not echoed back.
     */
    private void handleFieldsFromDSResponse(ISOMsg dsResp, ISOMsg resp) throws ISOException {
        if (dsResp != null) {
            resp.set(dsResp.getComponent (4));
            resp.set(dsResp.getComponent (6));
            ISOComponent component = dsResp.getComponent(15);
            if (component != null)
                resp.set("15", component);

            component = dsResp.getComponent(49);
            if (component != null)
                resp.set("49", component);

            resp.unset(55);
            resp.set(dsResp.getComponent (55));

            if (dsResp.hasField(VISA_CVV2_RESULT_CODE))
                resp.set (VISA_CVV2_RESULT_CODE, dsResp.getString (VISA_CVV2_RESULT_CODE));

            resp.set(63, dsResp.getString(63));
            // Field 112 of the DS response is set as a whole sub-message.
            if (dsResp.hasField(112))
                resp.set((ISOMsg) dsResp.getValue(112));
        }
    }

    private void handleSmwTranlog(TranLog tl, ISOMsg resp) {
        if (StringUtils.isNotBlank(tl.getSmwCmdResponse()))
            resp.set (120, tl.getSmwCmdResponse());
        // Field 121 is filled from the TranLog only if nothing earlier put it there.
        if (StringUtils.isNotBlank(tl.getSmwExtendedResponse()) && !resp.hasField(121))
            resp.set (121, tl.getSmwExtendedResponse());
    }

    /**
     * The two installment subfields are copied as components, each only when the DS response has
     * it.
     */
    private void handleIssuerInstallments(ISOMsg dsResp, ISOMsg resp) throws ISOException {
        if ((dsResp != null) && dsResp.hasField("200.67")) {
            ISOComponent component = dsResp.getComponent("200.67");
            resp.set("200.67", component);
        }
        if ((dsResp != null) && dsResp.hasField("200.37")) {
            ISOComponent component = dsResp.getComponent("200.37");
            resp.set("200.37", component);
        }
    }

    /**
     * Copies fields as strings only when present. Because this runs after
     * handleFieldsFromDSResponse, its string copy of field 15 replaces the component set there.
     */
    private void setDataForVTS(ISOMsg dsResp, ISOMsg resp){
        if (dsResp != null){
            if (dsResp.hasField(9))
                resp.set(9,dsResp.getString(9));
            if (dsResp.hasField(10))
                resp.set(10,dsResp.getString(10));
            if (dsResp.hasField(15))
                resp.set(15,dsResp.getString(15));
            if (dsResp.hasField(16))
                resp.set(16,dsResp.getString(16));
            if (dsResp.hasField(19))
                resp.set(19,dsResp.getString(19));
            if (dsResp.hasField("200.30"))
                resp.set("200.30",dsResp.getString("200.30"));
        }
    }
    /**
     * Totals are added only when the TranLog is a TranLogBatch with a batch, as built for
     * reconciliations. The counter fields use the amount's scale, e.g. 125.50 gives 2. Field 97
     * holds the net amount with the numeric currency parsed from the code, e.g. "840" gives 840.
     */
    private void checkBatchCounters(TranLog tl, ISOMsg resp) throws ISOException {
        BatchCounters bc = null;
        if (tl instanceof TranLogBatch) {
            Batch batch = ((TranLogBatch)tl).getBatch();
            if (batch != null)
                bc = batch.getComputedBatchCounters();
        }
        if (bc != null){
            resp.set (bc.createResponse (tl.getAmount().scale()));
            resp.set (new ISOAmount (97, Integer.parseInt(tl.getCurrencyCode()),
                    bc.calcNetAmount()));
        }
    }

    /**
     * A TranLog with a non-approval code gets the full response through doPrepare. With no
     * TranLog, or an approved one, a bare clone with result "1830" is sent and ABORTED is
     * returned.
     */
    protected int doPrepareForAbort(long id, Context ctx) throws Exception {
        TranLog tl = (TranLog) ctx.get("TRANLOG");
        if (tl != null && !"0000".equals(tl.getIrc()))
            return doPrepare (id, ctx);

        ISOMsg req = (ISOMsg) ctx.get ("SS_REQUEST");
        ISOMsg resp  = (ISOMsg) req.clone();
        resp.setResponseMTI();
        resp.set(39, "1830");
        ctx.put ("SS_RESPONSE", resp);
        return ABORTED;
    }
}
