package org.jpos.jpts;

/**
 * 0100 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_100 extends IncomingSupport {
}
