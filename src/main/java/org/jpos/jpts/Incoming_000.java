package org.jpos.jpts;

/**
 * 0000 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_000 extends IncomingSupport {
}
