/*
 * Removes subfield 63.3 from the outgoing Visa response when the CMF response reason code in field
 * 25 matches certain values, some only with extra conditions on the Visa request or the CMF
 * response. The six checks are independent and run in order, so several can match the same
 * response. Each match leads to the same unset.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;
import org.jpos.visa.participant.constant.CMFReasonCode;
import org.jpos.visa.participant.constant.VisaConditionCode;

/**
 * Remove the field 63.3 from the Visa response for specific CMF reason codes
 */
public class Field63VIPPrivateFieldAdapter extends BaseVISAParticipant {

  @Override
  protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException, BLException {
    if (CMFReasonCode.SUBSEQUENT_AUTHORIZATION.equals(cmfResponse.getString(25))) {
      visaResponse.unset("63.3");
    }
    // A voided-by-customer reason removes 63.3 here only when CMF response subfield 123.25 is
    // "59".
    if ("59".equals(cmfResponse.getString("123.25")) && CMFReasonCode.TXN_VOIDED_BY_CUSTOMER.equals(cmfResponse.getString(25))) {
      visaResponse.unset("63.3");
    }
    if (CMFReasonCode.RE_AUTHORIZATION.equals(cmfResponse.getString(25))) {
      visaResponse.unset("63.3");
    }
    if (CMFReasonCode.REVERSAL.equals(cmfResponse.getString(25))) {
      visaResponse.unset("63.3");
    }
    // For MOTO requests, judged by Visa request field 25, a voided-by-customer reason removes 63.3
    // even without the 123.25 condition above. Both codes are compared case-insensitively.
    if (VisaConditionCode.MOTO_CODE.equalsIgnoreCase(visaRequest.getString("25")) && CMFReasonCode.TXN_VOIDED_BY_CUSTOMER.equalsIgnoreCase(cmfResponse.getString("25"))) {
      visaResponse.unset("63.3");
    }
    // A timeout reason on a MOTO request removes 63.3 only when request field 38 is exactly
    // "000000".
    if (VisaConditionCode.MOTO_CODE.equalsIgnoreCase(visaRequest.getString("25")) && CMFReasonCode.TIMEOUT_WAITING_FOR_RESPONSE.equalsIgnoreCase(cmfResponse.getString("25")) && "000000".equalsIgnoreCase(visaRequest.getString(38))) {
      visaResponse.unset("63.3");
    }
  }

}
