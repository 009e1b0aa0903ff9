// Stand-in for the ISO-8583 framework's BinaryPrefixer: binary length prefixes; BB is two bytes,
// high byte first.
package org.jpos.iso;

public class BinaryPrefixer {
    public static final BinaryPrefixer BB = new BinaryPrefixer(2);
    private final int nBytes;

    public BinaryPrefixer(int nBytes) {
        this.nBytes = nBytes;
    }
    public void encodeLength(int length, byte[] b) {
        for (int i = nBytes - 1; i >= 0; i--, length >>= 8)
            b[i] = (byte) length;
    }
    public int decodeLength(byte[] b, int offset) {
        int len = 0;
        for (int i = 0; i < nBytes; i++)
            len = len << 8 | (b[offset + i] & 0xFF);
        return len;
    }
}
