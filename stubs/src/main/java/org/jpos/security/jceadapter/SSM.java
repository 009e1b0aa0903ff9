// Stand-in for the ISO-8583 framework's software security module: hashes and encrypts with the JDK's
// ciphers under the key store's keys.
package org.jpos.security.jceadapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jpos.security.EncryptedPIN;
import org.jpos.security.SMAdapter;
import org.jpos.security.SMException;
import org.jpos.security.SecureDESKey;

public class SSM implements SMAdapter {
    private final SecureRandom random = new SecureRandom();

    /** SHA-256 of the text. */
    public byte[] SHA(String data) throws SMException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new SMException(e);
        }
    }

    /**
     * Encrypts the map, written as "key=value" lines in key order, with triple DES (CBC) under the
     * given key; the result is the 8-byte IV followed by the cipher text.
     */
    public byte[] customEncryptMap(SecureDESKey key, Map<String, String> map) throws SMException {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(map).forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
        try {
            byte[] iv = new byte[8];
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, tripleDes(key), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            out.write(c.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
            return out.toByteArray();
        } catch (Exception e) {
            throw new SMException(e);
        }
    }

    /** Decrypts the PIN block under kd1 and encrypts the same clear block under kd2. */
    public EncryptedPIN translatePIN(EncryptedPIN pinUnderKd1, SecureDESKey kd1, SecureDESKey kd2, byte destinationPINBlockFormat)
        throws SMException {
        if (destinationPINBlockFormat != pinUnderKd1.getPINBlockFormat())
            throw new SMException("PIN block format translation not supported");
        byte[] clear = ecb(Cipher.DECRYPT_MODE, kd1, pinUnderKd1.getPINBlock());
        return new EncryptedPIN(ecb(Cipher.ENCRYPT_MODE, kd2, clear), destinationPINBlockFormat, pinUnderKd1.getAccountNumber());
    }

    /** The first three bytes of eight zero bytes encrypted under the key. */
    public byte[] generateKeyCheckValue(SecureDESKey kd) throws SMException {
        return java.util.Arrays.copyOf(ecb(Cipher.ENCRYPT_MODE, kd, new byte[8]), 3);
    }

    private static byte[] ecb(int mode, SecureDESKey key, byte[] data) throws SMException {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, tripleDes(key));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SMException(e);
        }
    }

    static SecretKeySpec tripleDes(SecureDESKey key) {
        byte[] k = key.getKeyBytes();
        byte[] k24 = new byte[24];
        for (int i = 0; i < 24; i++)
            k24[i] = k[i % k.length];
        return new SecretKeySpec(k24, "DESede");
    }
}
