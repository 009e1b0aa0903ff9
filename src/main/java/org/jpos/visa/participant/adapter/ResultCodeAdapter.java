/*
 * Sets Visa response field 39 from a result code taken from the context "RC" entry, or else from
 * CMF response field 39. The code is adjusted for special cases in a fixed order and then
 * converted by ResultCodeConverter. The later checks can overwrite the earlier ones: a forced
 * "0000" for an original-not-found reversal can then become "90071" when CMF function code 113
 * applies. Field 38 is removed unless the final code allows it. When no code is available, field
 * 39 is set to "06".
 */
package org.jpos.visa.participant.adapter;

import java.util.Set;

import org.jpos.gw.rc.ResultCodeConverter;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.notification.dto.Alert;
import org.jpos.notification.enums.AlertCode;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;
import org.jpos.visa.participant.constant.CMFResultCode;

public class ResultCodeAdapter extends BaseVISAParticipant {

	private final ResultCodeConverter resultCodeConverter = new ResultCodeConverter();

	/**
	 * Only final codes in this set keep Visa response field 38.
	 */
	Set<String> responsesWithIdentificationResponse = Set.of("00","10","85");

	@Override
	protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException {
      if (visaResponse == null) {
         ctx.log("No response on result-code-adapter!!");
         return;
      }
      // The context value takes precedence, and CMF field 39 is used only when "RC" is absent.
      Object rc = ctx.get("RC");
      String cmfRC = cmfResponse == null ? null : cmfResponse.getString(39);
      if (rc == null && cmfRC != null) {
         rc = cmfRC;
      }

      // Result code 57 is refined using the account type from the processing code
      String pcode = visaRequest.getString(3);
      if ("57".equals(rc) && pcode != null) {
         // Characters 1–2 of the processing code hold the account type. For example, "001000"
         // yields "01". A code shorter than three characters throws here.
         if ("01".equals(pcode.substring(1, 3))) {
            rc = resultCodeConverter.convert("no.savings.account");
         } else if ("03".equals(pcode.substring(1, 3))) {
            rc = resultCodeConverter.convert("no.credit.account");
         }
      }

      // Substring test on the literal, true for MTIs 0420 and 0400. It also records a J01009 alert
      // in the context under "ALERT".
      if(CMFResultCode.ORIGINAL_NOT_FOUND.equals(cmfRC) && "0420 0400".contains(visaRequest.getMTI())){
         rc = "0000";
         ctx.put("ALERT", new Alert(this.getClass().getName(), AlertCode.J01009));
      }

      if("113".equals(cmfRequest.getString(24)) && "0000".equals(rc)){
          rc = "90071";
      }

      if (rc != null) {
        String finalRc = resultCodeConverter.convert(rc);
        ctx.log("Mapping " + rc + " to " + finalRc);
        if (!responsesWithIdentificationResponse.contains(finalRc)) {
         visaResponse.unset("38");
        }
        visaResponse.set(39, finalRc);
      } else {
         ctx.log("No response code, returning system malfunction, 06");
         visaResponse.set(39, "06");
      }


	}

}
