// Stand-in for the ISO-8583 framework's PosDataCode: the CMF point-of-service data code (field 22),
// four bit sets packed as four 4-byte numbers: reading methods, verification methods, POS
// environment and security characteristics.
package org.jpos.iso;

import java.nio.ByteBuffer;

public class PosDataCode {
    public enum ReadingMethod {
        UNKNOWN(1), CONTACTLESS(1 << 1), PHYSICAL(1 << 2), BARCODE(1 << 3), MAGNETIC_STRIPE(1 << 4),
        ICC(1 << 5), DATA_ON_FILE(1 << 6), ICC_FAILED(1 << 11), FALLBACK(1 << 12),
        TRACK1_PRESENT(1 << 27), TRACK2_PRESENT(1 << 28);

        private final int val;
        ReadingMethod(int val) {
            this.val = val;
        }
        public int intValue() {
            return val;
        }
    }
    public enum VerificationMethod {
        /**
         * This stub defines only some of the library's flags in each of these enums, so the gaps
         * between bit positions (such as 1 << 2 here) belong to methods that the library names but
         * this stub leaves out.
         */
        UNKNOWN(1), NONE(1 << 1), ONLINE_PIN(1 << 3);

        private final int val;
        VerificationMethod(int val) {
            this.val = val;
        }
        public int intValue() {
            return val;
        }
    }
    public enum POSEnvironment {
        UNKNOWN(1), ATM_ON_BANK(1 << 3), UNATTENDED(1 << 5), E_COMMERCE(1 << 6), CAT(1 << 8);

        private final int val;
        POSEnvironment(int val) {
            this.val = val;
        }
        public int intValue() {
            return val;
        }
    }
    public enum SecurityCharacteristic {
        UNKNOWN(1);

        private final int val;
        SecurityCharacteristic(int val) {
            this.val = val;
        }
        public int intValue() {
            return val;
        }
    }

    private final int readingMethod;
    private final int verificationMethod;
    private final int posEnvironment;
    private final int securityCharacteristic;

    public PosDataCode(int readingMethod, int verificationMethod, int posEnvironment, int securityCharacteristic) {
        this.readingMethod = readingMethod;
        this.verificationMethod = verificationMethod;
        this.posEnvironment = posEnvironment;
        this.securityCharacteristic = securityCharacteristic;
    }
    public static PosDataCode valueOf(byte[] b) {
        ByteBuffer bb = ByteBuffer.wrap(b);
        return new PosDataCode(bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt());
    }
    public byte[] getBytes() {
        return ByteBuffer.allocate(16).putInt(readingMethod).putInt(verificationMethod).putInt(posEnvironment)
            .putInt(securityCharacteristic).array();
    }
    public boolean hasReadingMethods(int methods) {
        return (readingMethod & methods) == methods;
    }
    public boolean hasVerificationMethods(int methods) {
        return (verificationMethod & methods) == methods;
    }
    public String toString() {
        return String.format("PosDataCode[read=%x,verif=%x,env=%x,sec=%x]", readingMethod, verificationMethod,
            posEnvironment, securityCharacteristic);
    }
}
