/*
 * Answers in place with a 9390 reply on the same source and drops field 35; field 127 pads field
 * 11 from offset six, e.g. 000000123456 becomes 000123456.
 */
package org.jpos.jpts;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOSource;
import org.jpos.iso.ISOUtil;

/**
 * 0380 - answers right away with a 9390 response built from the request
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_380 extends IncomingSupport {
    public boolean process (ISOSource source, ISOMsg m) {
        try {
            m.setMTI("9390");
            m.unset (35);
            m.set (39, "0000");
            m.set (62, "0");
            m.set (127, ISOUtil.padleft(m.getString(11).substring(6),9,'0'));
            m.recalcBitMap();
            source.send(m);
        }
        catch (Exception e) {
            warn(e);
        }
        return true;
    }
}
