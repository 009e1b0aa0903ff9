/*
 * Sets CMF request field 25 from the Visa request. The Visa reason code in 63.3 is used when
 * present; otherwise the POS condition code in field 25 is used. Without a reason code, MOTO and
 * e-commerce/pending-credit condition codes become CMF constants and other codes are copied
 * unchanged. With a reason code, known values map to CMF constants and unknown ones are copied.
 * The void and not-completed cases can leave field 25 unset.
 */
package org.jpos.visa.participant.adapter;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;
import org.jpos.visa.participant.constant.CMFReasonCode;
import org.jpos.visa.participant.constant.VisaConditionCode;
import org.jpos.visa.participant.constant.VisaReasonCode;

public class ReasonCodeAdapter extends BaseVISAParticipant {

	@Override
	protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
		String visaReasonCode = visaRequest.getString("63.3");
		String visaPOSConditionCode = visaRequest.getString(25);

		if (StringUtils.isEmpty(visaReasonCode)) {
			// Switching on a null String throws NullPointerException, so having neither 63.3 nor
			// field 25 fails here.
			switch (visaPOSConditionCode) {
			case VisaConditionCode.MOTO_CODE:
				cmfRequest.set(25, CMFReasonCode.MOTO);
				break;
			case VisaConditionCode.ECOMMERCE_CODE_OR_PENDING_CREDIT:
				cmfRequest.set(25, validateTransactionType(visaRequest));
				break;
			default:
				cmfRequest.set(25, visaPOSConditionCode);
				break;
			}
			return;
		}

		switch (visaReasonCode) {
		case VisaReasonCode.SUBSEQUENT_AUTHORIZATION:
			cmfRequest.set(25, CMFReasonCode.SUBSEQUENT_AUTHORIZATION);
			break;
		case VisaReasonCode.RESUBMISSION:
			cmfRequest.set(25, CMFReasonCode.AUTHORIZATION_RESUBMISSION);
			break;
		case VisaReasonCode.RE_AUTHORIZATION:
			cmfRequest.set(25, CMFReasonCode.RE_AUTHORIZATION);
			break;
		case VisaReasonCode.TXN_VOIDED_BY_CUSTOMER: {
			// The part of 60.7 after its first character must equal "1" to mark a partial
			// authorization. In that case field 25 is left unset: "01" matches, but "011" does
			// not.
			Optional<String> partialAuthorization = Optional.ofNullable(visaRequest.getString("60.7")).map(d -> d.substring(1)).filter(d -> "1".equals(d)).stream().findFirst();
			if (!partialAuthorization.isPresent()) {
				cmfRequest.set(25, CMFReasonCode.TXN_VOIDED_BY_CUSTOMER);
			}
			break;
		}
		// Both codes share one branch. Field 25 becomes timeout only when field 38 is "000000";
		// otherwise it stays unset.
		case VisaReasonCode.TXN_NOT_COMPLETED:
		case VisaReasonCode.TXN_POS_NO_CONFIRMATION: {
			Optional<String> optionalF38 = Optional.ofNullable(visaRequest.getString(38));
			if (optionalF38.isPresent() && optionalF38.get().equalsIgnoreCase("000000")) 
				cmfRequest.set(25, CMFReasonCode.TIMEOUT_WAITING_FOR_RESPONSE);
			break;
		}
		case VisaReasonCode.PARTIAL_REVERSE:
			cmfRequest.set(25, CMFReasonCode.REVERSAL);
			break;
		case VisaReasonCode.DEFERRED_AUTHORIZATION:
			cmfRequest.set(25, CMFReasonCode.DEFERRED_AUTHORIZATION);
			break;
		default:
			cmfRequest.set(25, visaReasonCode);
			break;
		}

	}

	/**
	 * Looks at the first two digits of the processing code. For example, "200000" gives pending
	 * credit, and any other prefix gives e-commerce.
	 */
	String validateTransactionType(ISOMsg visaRequest) {
		if("20".equals(visaRequest.getString(3).substring(0, 2))) {
			return CMFReasonCode.PENDING_CREDIT;
		}
		return CMFReasonCode.ECOMMERCE;
	}


}
