package org.jpos.jpts;

/**
 * 0200 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_200 extends IncomingSupport {
}
