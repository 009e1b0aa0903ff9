// Stand-in for the ISO-8583 framework's EncryptedPIN: a PIN block encrypted under some key, with its
// format and the PAN it goes with.
package org.jpos.security;

public class EncryptedPIN {
    private final byte[] pinBlock;
    private final byte pinBlockFormat;
    private final String accountNumber;

    public EncryptedPIN(byte[] pinBlock, byte pinBlockFormat, String accountNumber) {
        this.pinBlock = pinBlock;
        this.pinBlockFormat = pinBlockFormat;
        this.accountNumber = accountNumber;
    }
    public byte[] getPINBlock() {
        return pinBlock;
    }
    public byte getPINBlockFormat() {
        return pinBlockFormat;
    }
    public String getAccountNumber() {
        return accountNumber;
    }
}
