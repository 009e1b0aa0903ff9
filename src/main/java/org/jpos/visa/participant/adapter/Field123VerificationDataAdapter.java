/*
 * On the way in, reads tags 8A, 82, 85 and 86 of data set 3 in Visa field 56 into CMF 200.26 to
 * 200.29. It then drops field 56 from the CMF request and marks the request with field 25 set to
 * 4444. On the way back, only a response that still carries 25 = 4444 and a 200.30 decision gets a
 * field 123 built from data set 70.
 */
package org.jpos.visa.participant.adapter;

import java.util.TreeMap;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.packager.DataSet;
import org.jpos.visa.packager.DataSetField;
import org.jpos.visa.participant.BaseVISAParticipant;

public class Field123VerificationDataAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) {
        if (visaRequest.hasField(56)) {
            DataSetField f56 = (DataSetField) visaRequest.getComponent(56);

            TreeMap<String, String> subFields = new TreeMap<>();
            subFields.put("8A", "200.26");
            subFields.put("82", "200.27");
            subFields.put("85", "200.28");
            subFields.put("86", "200.29");

            // The TreeMap visits tags in sorted order, and only tags present in set 3 are copied.
            subFields.forEach((subField, index) -> {
                if (f56.hasTagInDataSet("3", subField)) {
                    cmfRequest.set(index, f56.getTagValueForDataSet("3", subField));
                }
            });


            // field 56 is not forwarded in the CMF request
            cmfRequest.unset(56);

            // once the field 56 is processed, set field 25 to 4444
            cmfRequest.set(25, "4444");

        }
    }

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException, BLException {
        if (cmfResponse == null ||
                !"4444".equals(cmfResponse.getString(25)) ||
                !cmfResponse.hasField("200.30")) {

            return;
        }

        DataSetField f123 = new DataSetField(123);
        DataSet ds = new DataSet("70");

        f123.add(ds);
        // Tag 01 is 1 only for the exact text APPROVE and 2 otherwise; tags 02 to 04 are always 4.
        boolean isApproval = "APPROVE".equals(cmfResponse.getString("200.30"));
        ds.addAscii("01", isApproval ? "1" : "2");
        ds.addAscii("02", "4");
        ds.addAscii("03", "4");
        ds.addAscii("04", "4");

        visaResponse.set(f123);

        // Fields 126, 50 and 51 are removed from the Visa response whenever field 123 is returned.
        visaResponse.unset(126);
        visaResponse.unset("50");
        visaResponse.unset(51);

        // In case of 123 response, force the RC to be 90071
        ctx.put("RC", "90071");
    }
}
