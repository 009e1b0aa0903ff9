package org.jpos.jpts;

/**
 * 0220 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_220 extends IncomingSupport {
}
