package org.jpos.jpts;

/**
 * 0102 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_102 extends IncomingSupport {
}
