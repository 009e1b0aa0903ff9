package org.jpos.jpts;

/**
 * 0540 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_540 extends IncomingSupport {
}
