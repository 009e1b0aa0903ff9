package org.jpos.gw.adapters;

import java.util.BitSet;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;

/**
 * Set Terminal id(tid) to specific value to iso messages of specific MTI class for requests. 
 * 
 *
 */
public class SetTIDAdapter implements CMFAdapter {

    /**
     * MTI classes on which the tid should be set. By defualt request message of classes 1, 2 and 4 
     * will have tid set (only the message doesn't already have tid set).
     */
    protected BitSet mtiClasses = new BitSet();
    
    /**
     * tid to set
     */
    protected String tid;
    
    public SetTIDAdapter() {
        mtiClasses.set(1);
        mtiClasses.set(2);
        mtiClasses.set(4);
        
        // Default tid is sixteen zeros.
        tid = ISOUtil.zeropad(0L, 16);
    }
    
    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        // The second MTI digit is the message class, e.g. "0200" gives 2. Only requests without
        // their own field 41 get the tid.
        if(orig.isRequest() && !orig.hasField(41) && mtiClasses.get(orig.getMTI().charAt(1)-'0')) {
            result.set(41, tid);
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        // If the client's request had no tid, the one filled in on the way in is removed from the
        // response.
        if (request != null && !request.hasField(41)) {
            result.unset(41);
        }
    }

}
