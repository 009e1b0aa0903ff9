/*
 * Simulates an issuer. It clones the SS request as its response and approves 0100 and 0400
 * messages with field 39 set to 00 and a random six-digit field 38. It stores the response as
 * SS_RESPONSE.
 */
package org.jpos.visa.participant;

import java.security.SecureRandom;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;
import org.jpos.transaction.TxnSupport;

public class FullMockIssuer extends TxnSupport {
    @Override
    protected int doPrepare(long id, Context ctx) throws Exception {

        ISOMsg ssRequest = (ISOMsg) ctx.get("SS_REQUEST");

        ISOMsg ssResponse = (ISOMsg) ssRequest.clone();
        ssResponse.setResponseMTI();

        // The MTI is also stored as CUSTOM_TXNNAME. Any other MTI gets back the clone with only
        // its response MTI changed.
        String txname = ssRequest.getMTI();
        ctx.put("CUSTOM_TXNNAME", txname);

        switch (txname) {
            case "0100":
                ssResponse.set(39, "00");
                ssResponse.set(38, ran(6));
                break;
            case "0400":
                ssResponse.set(39, "00");
                ssResponse.set(38, ran(6));
                break;
        }
        ctx.put("SS_RESPONSE", ssResponse);
        return PREPARED;
    }

    String ran(int length) {
        return ISOUtil.getRandomDigits(new SecureRandom(), length, 10);
    }
}
