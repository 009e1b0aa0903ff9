/*
 * Converts DE22, a two-character PAN entry method plus one PIN digit, to and from a CMF
 * PosDataCode. toCMF calls getPDC, which combines reading method, POS environment, verification
 * method and security characteristic drawn from DE22, DE35, DE45, DE52 and subfield 60.2. It
 * stores the code in the context under POS_DATA_CODE_KEY and writes its bytes to DE22. fromCMF
 * goes the other way, picking the PIN digit from verificationMethods and the PAN code from
 * readingMethods.
 */
package org.jpos.gw.adapters;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.PosDataCode;
import org.jpos.transaction.Context;

public class V87PDCAdapter implements CMFAdapter {
    public static final String POS_DATA_CODE_KEY = "POS_DATA_CODE";
    /**
     * Insertion order matters because fromCMF keeps the first entry on a tie; 01, 04, 06 and 82
     * share one value, so fromCMF can only produce 01 for them.
     */
    protected Map<String, Integer> readingMethods = new LinkedHashMap<>();
    /**
     * Indexed by the DE22 PIN digit: 1 is online PIN and 2 is none. Zeros add no method and end
     * the fromCMF scan.
     */
    protected int[] verificationMethods = new int[] {
      PosDataCode.VerificationMethod.UNKNOWN.intValue(),
      PosDataCode.VerificationMethod.ONLINE_PIN.intValue(),
      PosDataCode.VerificationMethod.NONE.intValue(),
      0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Keys are either a full PAN entry method (09, 81) or the first character of subfield 60.2.
     */
    protected Map<String, Integer> posEnvs = new HashMap<>();

    public V87PDCAdapter() {
        readingMethods.put("00", PosDataCode.ReadingMethod.UNKNOWN.intValue());
        readingMethods.put("01", PosDataCode.ReadingMethod.PHYSICAL.intValue());
        readingMethods.put("02", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue());
        readingMethods.put("03", PosDataCode.ReadingMethod.BARCODE.intValue());
        readingMethods.put("04", PosDataCode.ReadingMethod.PHYSICAL.intValue());
        readingMethods.put("05", PosDataCode.ReadingMethod.ICC.intValue());
        readingMethods.put("06", PosDataCode.ReadingMethod.PHYSICAL.intValue());
        readingMethods.put("07", PosDataCode.ReadingMethod.CONTACTLESS.intValue());
        readingMethods.put("10", PosDataCode.ReadingMethod.DATA_ON_FILE.intValue());
        readingMethods.put("09", PosDataCode.ReadingMethod.ICC.intValue());
        posEnvs.put("09", PosDataCode.POSEnvironment.E_COMMERCE.intValue());
        readingMethods.put("79", PosDataCode.ReadingMethod.PHYSICAL.intValue() | PosDataCode.ReadingMethod.FALLBACK.intValue());
        readingMethods.put("80", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue() | PosDataCode.ReadingMethod.FALLBACK.intValue());
        readingMethods.put("81", PosDataCode.ReadingMethod.PHYSICAL.intValue() | PosDataCode.ReadingMethod.DATA_ON_FILE.intValue());
        posEnvs.put("81", PosDataCode.POSEnvironment.E_COMMERCE.intValue());
        readingMethods.put("82", PosDataCode.ReadingMethod.PHYSICAL.intValue());
        readingMethods.put("90", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue());
        readingMethods.put("91", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue());
        readingMethods.put("92", PosDataCode.ReadingMethod.CONTACTLESS.intValue());
        readingMethods.put("95", PosDataCode.ReadingMethod.ICC.intValue());
        // These single-character keys never clash with the two-character PAN method keys above.
        posEnvs.put("0", PosDataCode.POSEnvironment.UNKNOWN.intValue());
        posEnvs.put("1", PosDataCode.POSEnvironment.UNATTENDED.intValue() | PosDataCode.POSEnvironment.CAT.intValue());
        posEnvs.put("2", PosDataCode.POSEnvironment.ATM_ON_BANK.intValue());
        posEnvs.put("3", PosDataCode.POSEnvironment.UNATTENDED.intValue() | PosDataCode.POSEnvironment.CAT.intValue());
        posEnvs.put("5", PosDataCode.POSEnvironment.UNATTENDED.intValue());
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (orig.hasField(22)) {
            PosDataCode pdc = getPDC(orig);
            context.put(POS_DATA_CODE_KEY, pdc);
            result.set(22, pdc.getBytes());
        }
    }

    protected int getReadMethod(String panMethod, ISOMsg msg) {
        int rm;
        // PAN method 90 or 02 with 60.2 equal to 05 becomes magnetic-stripe fallback. Unlisted
        // methods give 0, and the track 2 and track 1 bits are then added; for example, 90 with
        // DE35 gives MAGNETIC_STRIPE | TRACK2_PRESENT.
        if ((panMethod.equals("90") || panMethod.equals("02")) &&
            "05".equals(msg.getString("60.2")))
        {
            rm = PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue() | PosDataCode.ReadingMethod.FALLBACK.intValue();
        } else {
            rm = readingMethods.getOrDefault(panMethod, 0);
        }

        if (msg.hasField(35)) {
            rm |= PosDataCode.ReadingMethod.TRACK2_PRESENT.intValue();
        }
        if (msg.hasField(45)) {
            rm |= PosDataCode.ReadingMethod.TRACK1_PRESENT.intValue();
        }

        return rm;
    }

    protected int getPosEnvironment(String panMethod, ISOMsg msg) {
        // A PAN method with an environment of its own (09 and 81, e-commerce) gives that one.
        if (posEnvs.containsKey(panMethod)) {
            return posEnvs.get(panMethod);
        }
        if (!msg.hasField("60.2")) {
            return 0;
        }
        // The first character of 60.2 picks the environment, so 2 gives ATM_ON_BANK and an
        // unlisted 4 gives 0.
        return posEnvs.getOrDefault(msg.getString("60.2").substring(0, 1), 0);
    }

    protected int getVerificationMethod(int pinMethod, ISOMsg msg) {
        // getPDC keeps pinMethod within 0-9. For example, DE22 ending in 2 with DE52 present gives
        // NONE | ONLINE_PIN.
        int verifMethod = verificationMethods[pinMethod];

        if (hasPinblock(msg)) {
            verifMethod |= PosDataCode.VerificationMethod.ONLINE_PIN.intValue();
        }

        return verifMethod;
    }

    protected boolean hasPinblock(ISOMsg m) {
        return m.hasField(52);
    }

    protected int getSecChar(ISOMsg msg) {
        // Always UNKNOWN here, whatever the message holds.
        return PosDataCode.SecurityCharacteristic.UNKNOWN.intValue();
    }

    protected PosDataCode getPDC(ISOMsg msg) throws ISOException {
        // A missing DE22, or one shorter than three characters, is read as 000.
        String entrymode = msg.hasField(22) ? msg.getString(22) : "000";
        if (entrymode.length() < 3) {
            entrymode = "000";
        }

        String  panMethod = entrymode.substring(0, 2);
        // A non-digit third character is rejected; for example, 'A' - '0' = 17 throws, which also
        // keeps the verificationMethods index in bounds.
        int     pinMethod = entrymode.charAt(2) - '0';
        if(pinMethod > 9 || pinMethod < 0) {
            throw new ISOException("invalid pin method in DE22: " + entrymode.charAt(2));
        }

        int readMethod  = getReadMethod(panMethod, msg);
        int posEnv      = getPosEnvironment(panMethod, msg);
        int verifMethod = getVerificationMethod(pinMethod, msg);
        int secChar     = getSecChar(msg);

        return new PosDataCode(readMethod, verifMethod, posEnv, secChar);
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) {
        if (orig.hasField(22)) {
            PosDataCode pdc = PosDataCode.valueOf(orig.getBytes(22));
            // If nothing below matches, DE22 becomes 002.
            String      pinEntry = "2";
            String      panEntry = "00";

            // check pin method
            for (int i = 0 ; i < verificationMethods.length && verificationMethods[i] != 0 ; i++) {
                if (pdc.hasVerificationMethods(verificationMethods[i])) {
                    pinEntry = Integer.toString(i);
                    break;
                }
            }

            // check card method: the entry matching the most methods wins, the first listed on a tie
            int matched = 0;
            for (Map.Entry<String, Integer> entry : readingMethods.entrySet()) {
                // For example, a PDC with MAGNETIC_STRIPE and FALLBACK matches both 02 and 80; 80
                // wins because it has more bits set.
                if (pdc.hasReadingMethods(entry.getValue()) && Integer.bitCount(entry.getValue()) > matched) {
                    panEntry = entry.getKey();
                    matched = Integer.bitCount(entry.getValue());
                }
            }

            // For example, PAN code 05 and PIN digit 1 give 051.
            result.set(22, panEntry + pinEntry);
        }
    }
}
