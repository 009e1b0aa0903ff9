// Stand-in for the ISO-8583 framework's SecureDESKey: a DES or triple-DES key of the key store. The
// stand-in holds the key in clear; a real security module keeps it encrypted.
package org.jpos.security;

import java.io.Serializable;

public class SecureDESKey implements Serializable {
    private final byte[] keyBytes;
    private final byte[] keyCheckValue;

    public SecureDESKey(byte[] keyBytes, byte[] keyCheckValue) {
        this.keyBytes = keyBytes;
        this.keyCheckValue = keyCheckValue;
    }
    /** The check value the key came with (null when it came with none). */
    public byte[] getKeyCheckValue() {
        return keyCheckValue;
    }
    public byte[] getKeyBytes() {
        return keyBytes;
    }
}
