/*
 * Declines every message: process returns false, which tells the caller that it was not handled.
 */
package org.jpos.jpts;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.util.Log;

/**
 * 0830 incoming message, left unhandled
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_830 extends Log implements ISORequestListener {
    public boolean process (ISOSource source, ISOMsg m) {
        return false;
    }
}
