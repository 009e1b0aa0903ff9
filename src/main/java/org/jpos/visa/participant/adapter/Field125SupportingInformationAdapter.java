/*
 * Copies tag 03 of data set 3 in Visa field 125 into CMF 200.5, with leading zeros stripped; other
 * tags, and requests without field 125, are ignored.
 */
package org.jpos.visa.participant.adapter;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;
import org.jpos.visa.packager.DataSetField;
import org.jpos.visa.participant.BaseVISAParticipant;

public class Field125SupportingInformationAdapter extends BaseVISAParticipant {
    public Field125SupportingInformationAdapter(){
        super();
    }

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        if( !visaRequest.hasField(125) ){
            return ;
        }
        DataSetField f125 = (DataSetField)visaRequest.getComponent(125);
        if( f125.hasTagInDataSet("3", "03") ){
            // For example, "000123" becomes "123" through unPadLeft with '0'.
            cmfRequest.set("200.5", ISOUtil.unPadLeft(f125.getTagValueForDataSet("3", "03"), '0'));
        }
    }
}
