/*
 * Fills subfields of Visa field 44 in the response from the CMF result code in field 39, the Visa
 * request's entry mode and its field 126.10. Entry modes 05, 07 and 95 get 44.8, mode 90 gets
 * 44.5, and a present 126.10 gets a CVV2 result in 44.10. Nothing is set when the CMF response is
 * null.
 */
package org.jpos.visa.participant.adapter;

import java.util.Arrays;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;
import org.jpos.visa.participant.constant.CMFResultCode;

public class Field44AdditionalResponseDataAdapter extends BaseVISAParticipant {
    /**
     * The approval check is a substring test on this space-separated text, so both 0000 and 0002
     * match.
     */
    public static final String APPROVAL_CODES = "0000 0002";

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException, BLException {
        if (cmfResponse == null) {
            return;
        }

        // Field 25 is 51 and 126.10 has response type 1
        if ("51".equals(visaRequest.getString(25)) && visaRequest.hasField("126.10") &&
                "1".equals(visaRequest.getString("126.10").substring(1, 2))) {

            // buildCVV2ResultCode returns an empty string for any result code it does not map.
            visaResponse.set("44.10",
                    buildCVV2ResultCode(cmfResponse));
        }

        // The entry mode is the first two characters of field 22, so field 22 must be present with
        // at least two characters.
        String dataEntry = visaRequest.getString(22).substring(0, 2);
        if (Arrays.asList(new String[]{"05", "07", "95"}).contains(dataEntry)) {
            visaResponse.set("44.8", buildEMVResultCode(cmfResponse));
        }

        // Because dataEntry is two characters long, this test holds only for "90".
        if ("90".contains(dataEntry)) {
            visaResponse.set("44.5", buildCVVResultCode(cmfResponse));
        }

        // CVV2 Result
        if (visaRequest.hasField("126.10")) {
            manageCVV2resultCode(cmfResponse, visaResponse);
        }
    }

    /**
     * Maps the result code to 44.10: CVV2 omitted gives S, CVV2 invalid gives N, expired card
     * gives P, and anything else gives M.
     */
    private void manageCVV2resultCode(ISOMsg cmfResponse, ISOMsg visaResponse) {
        String cvv2Rc = cmfResponse.getString(39);
        switch (cvv2Rc) {
            case CMFResultCode.CVV2_OMITTED:
                visaResponse.set("44.10", "S");
                break;
            case CMFResultCode.CVV2_INVALID:
                visaResponse.set("44.10", "N");
                break;
            case CMFResultCode.EXPIRED_CARD:
                visaResponse.set("44.10", "P");
                break;
            default:
                visaResponse.set("44.10", "M");
        }
    }

    private String buildCVV2ResultCode(ISOMsg cmfResponse) {
        String rc = cmfResponse.getString(39);
        switch (rc) {
            case CMFResultCode.CVV2_OMITTED:
                return "S";
            case CMFResultCode.CVV2_INVALID:
                return "N";
            case CMFResultCode.EXPIRED_CARD:
                return "P";
            case "0000":
                return "M";
        }
        return "";
    }

    private String buildEMVResultCode(ISOMsg cmfResponse) {
        String rc = cmfResponse.getString(39);
        // Any field 55 in the CMF response yields 2 before the result code is checked; a result
        // code of 8601 or 8602 yields 1.
        if (cmfResponse.hasField(55)) {
            return "2";
        }
        if ("8601".equals(rc) || "8602".equals(rc)) {
            return "1";
        }

        return "";
    }

    private String buildCVVResultCode(ISOMsg cmfResponse) {
        String rc = cmfResponse.getString(39);
        if (APPROVAL_CODES.contains(rc)) {
            return "2";
        }
        if ("1002".equals(rc)) {
            return "1";
        }
        return "";
    }
}
