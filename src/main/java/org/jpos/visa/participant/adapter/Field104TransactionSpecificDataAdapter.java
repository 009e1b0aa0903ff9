/*
 * Converts the data sets of Visa field 104 into CMF subfields of 200 on the way in. Incoming, the
 * Argentina set supplies tags 1, 2 and the optional tag 3, and sets 56 and 57 supply further tags;
 * each set is read only when present. Outgoing, tags 06 and 05 are built from CMF response groups
 * 200.67 and 200.37. They are added to the request's own field 104 object, which is then placed in
 * the Visa response.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;
import org.jpos.visa.packager.DataSet;
import org.jpos.visa.packager.DataSetField;
import org.jpos.visa.participant.BaseVISAParticipant;
import org.jpos.visa.participant.constant.VisaField;

/**
 * Adapt the field 104 (argentina and custom sets) to CMF format.
 */
public class Field104TransactionSpecificDataAdapter extends BaseVISAParticipant {
    public Field104TransactionSpecificDataAdapter() {
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if (!visaRequest.hasField(104)) {
            return;
        }
        // The cast relies on the packager building field 104 as a DataSetField.
        DataSetField field104 = (DataSetField) visaRequest.getComponent(104);

        DataSet useArgentina = field104.getDataSet(VisaField.ARGENTINA_DATASET_ID);

        if (useArgentina != null) {
            cmfRequest.set("200.1", useArgentina.getAsciiValueForTLV(1));
            String installmentData = useArgentina.getAsciiValueForTLV(2);

            // Tag 2 is split: its first character goes to 200.2 and the next two to 200.3.
            // Example: "312" gives 200.2 "3" and 200.3 "12", while a lone "3" gives 200.3 "01". A
            // length of 2 sets only 200.2.
            if (installmentData.length() >= 1) {
                cmfRequest.set("200.2", installmentData.substring(0, 1));
            }
            if (installmentData.length() >= 3) {
                cmfRequest.set("200.3", installmentData.substring(1, 3));
            } else if (installmentData.length() == 1) {
                cmfRequest.set("200.3", "01");
            }
            String optional_tag_03 = null;
            if (hasTag(useArgentina, 3)) {
                optional_tag_03 = useArgentina.getAsciiValueForTLV(3);
            }
            // Tag 3 is optional, so 200.10 is set with null when that tag is missing.
            cmfRequest.set("200.10", optional_tag_03);
        }

        DataSet usePromotion = field104.getDataSet("56");

        if (usePromotion != null) {
            cmfRequest.set("200.15", usePromotion.getAsciiValueForTLV(1));
            cmfRequest.set("200.16", usePromotion.getAsciiValueForTLV(2));
        }

        DataSet businessApplicationIdentifier = field104.getDataSet("57");

        if (businessApplicationIdentifier != null) {
            cmfRequest.set("200.25", businessApplicationIdentifier.getAsciiValueForTLV(1));
        }
    }

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) throws ISOException {
        // Both response groups are required, because tags 06 and 05 are built from them.
        if( cmfResponse == null ||
                !cmfResponse.hasField("200.67") ||
                !cmfResponse.hasField("200.37") ){
            return;
        }

        DataSetField field104 = (DataSetField) visaRequest.getComponent(104);

        DataSet useArgentina = field104.getDataSet(VisaField.ARGENTINA_DATASET_ID);

        useArgentina.addAscii("06", buildField104_6((ISOMsg) cmfResponse.getComponent("200.67")));
        useArgentina.addAscii("05", buildField104_5((ISOMsg) cmfResponse.getComponent("200.37")));

        field104.add(useArgentina);

        visaResponse.set(field104);
    }

    /**
     * Tag 06 is 64 characters long, made of 12 + 5 + 5 + 30 + 12 positions taken from subfields 1
     * to 5; a subfield longer than its width makes padleft throw ISOException.
     */
    private String buildField104_6(ISOMsg data) throws ISOException {
        return ISOUtil.padleft(data.getString(1), 12, '0') +
                ISOUtil.padleft(data.getString(2), 5, '1') +
                ISOUtil.padleft(data.getString(3), 5, '0') +
                ISOUtil.padleft(data.getString(4), 30, ' ') +
                ISOUtil.padleft(data.getString(5), 12, '0');
    }

    /**
     * Tag 05 is 49 characters long, made of 2 + 12 + 5 + 30 positions taken from subfields 1 to 4;
     * the last subfield is space-padded on the left.
     */
    private String buildField104_5(ISOMsg data) throws ISOException {
        return ISOUtil.padleft(data.getString(1), 2, '0') +
                ISOUtil.padleft(data.getString(2), 12, '0') +
                ISOUtil.padleft(data.getString(3), 5, '0') +
                ISOUtil.padleft(data.getString(4), 30, ' ');
    }

    private boolean hasTag(DataSet data, int tag) {
        return data.getEntries().containsKey(tag);
    }
}
