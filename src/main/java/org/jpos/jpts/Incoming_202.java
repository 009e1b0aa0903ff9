package org.jpos.jpts;

/**
 * 0202 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_202 extends IncomingSupport {
}
