package org.jpos.visa.participant.adapter;

import java.math.BigDecimal;
import java.util.Optional;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map the visa function code field 24
 *
 */
public class FunctionCodeAdapter extends BaseVISAParticipant {

    @Override
    protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx) throws ISOException, BLException {
        // A missing field 4, or one that is not an ISOAmount, counts as zero, so condition code 51
        // with no amount still gets 113.
        BigDecimal amount = Optional.ofNullable(cmfRequest.getComponent(4))
           .filter(ISOAmount.class::isInstance)
           .map(ISOAmount.class::cast)
           .map(ISOAmount::getAmount)
           .orElse(BigDecimal.ZERO);
        // If POS condition code = 51 and the amount is zero then use
        // function code 113
        if("51".equals(visaRequest.getString(25)) && BigDecimal.ZERO.compareTo(amount) == 0) {
            // This runs before the 60.7 check, so a 181 flag below overwrites this 113. The 60.7
            // flag holds only when 60.7 is two characters ending in "1", such as "01".
            cmfRequest.set(24, "113");
        }
        
        // Send supplementary function code 181 when field 60.7 flags it
        Optional.ofNullable(visaRequest.getString("60.7"))
          .map(d->d.substring(1))
          .filter(d -> "1".equals(d))
          .ifPresent(d->cmfRequest.set(24, "181"));
    }

}
