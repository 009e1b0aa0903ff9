// Stand-in for the ISO-8583 framework's SMAdapter: the security module operations the gateways call.
package org.jpos.security;

public interface SMAdapter {
    /** ISO 9564 format 0 (ANSI X9.8): the PIN block is tied to the PAN. */
    byte FORMAT01 = 1;

    EncryptedPIN translatePIN(EncryptedPIN pinUnderKd1, SecureDESKey kd1, SecureDESKey kd2, byte destinationPINBlockFormat)
        throws SMException;
    byte[] generateKeyCheckValue(SecureDESKey kd) throws SMException;
}
