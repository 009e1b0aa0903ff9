package org.jpos.jpts;

/**
 * 0420 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_420 extends IncomingSupport {
}
