package org.jpos.jpts;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOSource;

/**
 * null - accepts the message and does nothing with it
 */

public class Incoming_null extends IncomingSupport {

    public Incoming_null()
    {
        super();
    }
    /**
     * Reached for messages without an MTI. Returning true without queuing drops the message.
     */
    public boolean process (ISOSource source, ISOMsg m) {
        return true;
    }
}
