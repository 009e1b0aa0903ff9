/*
 * Converts Visa field 28, a sign letter followed by an amount with two implied decimals, into a
 * signed ISOAmount in CMF subfield 200.19.
 */
package org.jpos.visa.participant.adapter;

import java.math.BigDecimal;

import org.jpos.ee.BLException;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;
import org.jpos.visa.participant.BaseVISAParticipant;

/**
 * Map the visa field 28 transaction fee amount
 * 28 - C/D indicator followed by the amount without decimal point
 */
public class TransactionFeeAmountAdapter extends BaseVISAParticipant {

  @Override
  protected void ssVisa2CMF(ISOMsg visaRequest, ISOMsg cmfRequest, Context ctx)
      throws ISOException, BLException {
    if (visaRequest.hasField(28)) {
      String transactionAmountFee = visaRequest.getString(28);
      // Only "C" counts as positive; any other leading letter, such as "D", negates the amount.
      boolean isPositive = transactionAmountFee.substring(0, 1).equals("C");
      // For example, "C00000150" gives 1.50 and "D00000150" gives -1.50.
      BigDecimal amountFee = new BigDecimal(transactionAmountFee.substring(1)).movePointLeft(2);
      if (!isPositive)
        amountFee = amountFee.negate();
      // The currency is field 49 parsed as an integer. A missing field 49 makes Integer.valueOf
      // throw NumberFormatException.
      ISOAmount isoAmountFee = new ISOAmount(19, Integer.valueOf(visaRequest.getString(49)),
          amountFee);
      cmfRequest.set("200.19", isoAmountFee);
    }
  }
}
