package org.jpos.jpts;

/**
 * 0120 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_120 extends IncomingSupport {
}
