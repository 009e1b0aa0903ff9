package org.jpos.jpts;

/**
 * 0500 incoming message (reconciliation)
 * @see org.jpos.iso.ISOSource
 */

public class Incoming_500 extends IncomingSupport {
}
