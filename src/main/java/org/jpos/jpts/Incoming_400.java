package org.jpos.jpts;

/**
 * 0400 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_400 extends IncomingSupport {
}
