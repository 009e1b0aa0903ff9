package org.jpos.jpts;

/**
 * 0101 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_101 extends IncomingSupport {
}
