package org.jpos.visa.participant.adapter;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Sets CMF field 25 from Visa reason code 63.3, or from POS condition code 25 when 63.3 is empty.
 */
public class ReasonCodeAdapter extends BaseVISAParticipant {

	@Override
	protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
		String visaReasonCode = visaRequest.getString("63.3");
		String visaPOSConditionCode = visaRequest.getString(25);

		// Field 25 must be present here, because switching on a null string throws
		// NullPointerException.
		if (StringUtils.isEmpty(visaReasonCode)) {
			switch (visaPOSConditionCode) {
			case "08":
				cmfRequest.set(25, "1377");
				break;
			case "59":
				cmfRequest.set(25, validateTransactionType(visaRequest));
				break;
			default:
				cmfRequest.set(25, visaPOSConditionCode);
				break;
			}
			return;
		}

		switch (visaReasonCode) {
		case "3900":
			cmfRequest.set(25, "2900");
			break;
		case "3901":
			cmfRequest.set(25, "3901");
			break;
		case "3903":
			cmfRequest.set(25, "3903");
			break;
		// 2501 becomes 4000 unless 60.7 flags partial authorization (second character "1"); in
		// that case CMF 25 stays unset.
		case "2501": {
			Optional<String> partialAuthorization = Optional.ofNullable(visaRequest.getString("60.7")).map(d -> d.substring(1)).filter(d -> "1".equals(d)).stream().findFirst();
			if (!partialAuthorization.isPresent()) {
				cmfRequest.set(25, "4000");
			}
			break;
		}
		// 2502 and 2503 become 4021 only when field 38 is "000000"; otherwise CMF 25 stays unset.
		case "2502":
		case "2503": {
			Optional<String> optionalF38 = Optional.ofNullable(visaRequest.getString(38));
			if (optionalF38.isPresent() && optionalF38.get().equalsIgnoreCase("000000")) 
				cmfRequest.set(25, "4021");
			break;
		}
		case "2504":
			cmfRequest.set(25, "5600");
			break;
		case "5206":
			cmfRequest.set(25, "5206");
			break;
		default:
			cmfRequest.set(25, visaReasonCode);
			break;
		}

	}

	/**
	 * A processing code starting with "20" gives 1379; anything else gives 1378.
	 */
	String validateTransactionType(ISOMsg visaRequest) {
		if("20".equals(visaRequest.getString(3).substring(0, 2))) {
			return "1379";
		}
		return "1378";
	}


}
