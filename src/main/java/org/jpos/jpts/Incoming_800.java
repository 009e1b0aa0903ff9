package org.jpos.jpts;

/**
 * 0800 incoming message, queued as "800.&lt;field 70&gt;"
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_800 extends IncomingSupport {
}
