/*
 * Copies field 26 of the CMF message into field 18 when leaving CMF, and field 18 back into field
 * 26 when entering CMF.
 */
package org.jpos.gw.adapters;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

public class MCCAdapter implements CMFAdapter {
  
  public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
    result.set(18, orig.getString(26));
  }

  public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
    result.set(26, orig.getString(18));
  }
}
