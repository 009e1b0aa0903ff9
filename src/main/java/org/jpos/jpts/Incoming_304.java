package org.jpos.jpts;

/**
 * 0304 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_304 extends IncomingSupport {
}
