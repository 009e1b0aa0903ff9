// Stand-in for the ISO-8583 framework's SecureKeyStore: keys by name.
package org.jpos.security;

public interface SecureKeyStore {
    class SecureKeyStoreException extends Exception {
        public SecureKeyStoreException(String message) {
            super(message);
        }
    }

    SecureDESKey getKey(String alias) throws SecureKeyStoreException;
}
