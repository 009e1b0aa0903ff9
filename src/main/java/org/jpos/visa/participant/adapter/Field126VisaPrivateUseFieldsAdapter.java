package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class Field126VisaPrivateUseFieldsAdapter extends BaseVISAParticipant {
    public Field126VisaPrivateUseFieldsAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException{
        if( !visaRequest.hasField(126) ){
            return ;
        }
        // 126.9 and 126.13 are copied whenever DE 126 is present, even if those subfields are
        // absent.
        cmfRequest.set("200.14", visaRequest.getString("126.09"));
        cmfRequest.set("200.17", visaRequest.getString("126.13"));

        if (visaRequest.hasField("126.10")) {
            // Layout is presence indicator, response type, space, value: "11 123" gives 200.23
            // "1", 200.24 "1", 49.2 "123".
            String cvv2Data = visaRequest.getString("126.10");
            cmfRequest.set("49.2", getCvv2Value(cvv2Data));
            cmfRequest.set("200.23", getPresenceIndicator(cvv2Data));
            cmfRequest.set("200.24", getResponseType(cvv2Data));
        }


    }

    /**
     * Algorithm: take on the first position
     * @param sourceData The data in the pattern "1 1234"
     * @return the Presence Indicator extracted
     */
    private String getPresenceIndicator(String sourceData) {
        return sourceData.substring(0, 1);
    }

    /**
     * Algorithm: take on the second position
     * @param sourceData The data in the pattern "1 1234"
     * @return the Response Type extracted
     */
    private String getResponseType(String sourceData) {
        return sourceData.substring(1, 2);
    }

    /**
     * Algorithm: split information and take the second value
     * @param sourceData The data in the pattern "1 1234"
     * @return the CVV2 value
     */
    private String getCvv2Value(String sourceData) {
        // With no space the value is empty; with several spaces only the second token is kept.
        String dataSplited[] = sourceData.split(" ");

        if (dataSplited.length == 1) {
            return "";
        }
        return dataSplited[1];
    }
}
