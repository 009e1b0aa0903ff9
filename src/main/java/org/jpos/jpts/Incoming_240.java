package org.jpos.jpts;

/**
 * 0240 incoming message
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_240 extends IncomingSupport {
}
