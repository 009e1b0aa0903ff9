/*
 * Moves the EMV TLV data of Visa field 55 between its Visa framing and raw CMF form. Incoming, the
 * one-byte dataset id and the two-byte binary length are stripped. The TLV bytes go to CMF field
 * 55, and the parsed list plus the id in hex go into the context. Outgoing, the CMF response TLV
 * bytes are reframed with that stored id, defaulting to 01, and a freshly computed length.
 */
package org.jpos.visa.participant.adapter;

import java.nio.ByteBuffer;

import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.BinaryPrefixer;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.tlv.TLVList;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

public class Field55Adapter extends BaseVISAParticipant {
    /**
     * Set from add-tlv-to-context with a default of true; it controls whether the response TLVs
     * are parsed into the context.
     */
    private boolean addTlvToContext;

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) {
        if( visaRequest.hasField(55) ){
            byte [] field55 = visaRequest.getBytes(55);
            TLVList tlv = new TLVList();

            // byte 0 is the dataset id, bytes 1-2 the binary length
            if (field55 == null || field55.length < 3) {
                throw new IllegalArgumentException("Invalid DE-055 format");
            }
            int size = BinaryPrefixer.BB.decodeLength(field55, 1);
            // The declared length must fit after the 3-byte header, and any bytes past it are
            // ignored. For example, a 20-byte field allows at most 17.
            if (size < 0 || size > field55.length - 3) {
                throw new IllegalArgumentException("Invalid DE-055 length: " + size);
            }
            byte [] onlyTLV = new byte [size];

            System.arraycopy(field55, 3, onlyTLV, 0, size);

            tlv.unpack(onlyTLV);
            ctx.put("REQUEST_TAG_EMV_DATASET_ID", ISOUtil.byte2hex(field55, 0, 1));
            ctx.put("REQUEST_TAG_EMV", tlv);

            cmfRequest.set(55, onlyTLV);
        }
    }

    @Override
    protected void cmf2SSVisa(ISOMsg visaRequest, ISOMsg cmfRequest, ISOMsg cmfResponse, ISOMsg visaResponse, Context ctx) {
        if( visaResponse != null && cmfResponse != null && cmfResponse.hasField(55) ){
            byte [] tlvDump = cmfResponse.getBytes(55);
            if (addTlvToContext) {
                TLVList parsed = new TLVList();
                parsed.unpack(tlvDump);
                ctx.put("RESPONSE_TAG_EMV", parsed);
            }
            String usage = (String)ctx.get("REQUEST_TAG_EMV_DATASET_ID", "01");
            byte [] lengthBytes = new byte [2];
            BinaryPrefixer.BB.encodeLength(tlvDump.length, lengthBytes);
            // A buffer size of 3 + n holds the id byte, the 2-byte length and the n TLV bytes; for
            // example, 40 TLV bytes give 43.
            byte [] finalResult = ByteBuffer.allocate((3+tlvDump.length))
                    .put(ISOUtil.hex2byte(usage))
                    .put(lengthBytes)
                    .put(tlvDump)
                    .array();
            visaResponse.set(55, finalResult);
        }
    }

    @Override
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        addTlvToContext = cfg.getBoolean("add-tlv-to-context", true);
    }
}
