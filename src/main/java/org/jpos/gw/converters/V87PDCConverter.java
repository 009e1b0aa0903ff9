/*
 * Turns the three-digit entry mode in field 22 into a PosDataCode. The first two digits select the
 * reading method and POS environment through lookup maps, and the third indexes the verification
 * table. The presence of fields 35, 45 and 52 adds track and PIN flags. toCMF stores the result in
 * the context under POS_DATA_CODE_KEY and writes its bytes to field 22 of result, so the context
 * must be non-null.
 */
package org.jpos.gw.converters;

import java.util.HashMap;
import java.util.Map;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.PosDataCode;
import org.jpos.transaction.Context;

@Deprecated
public class V87PDCConverter implements CMFConverter {

    public static final String POS_DATA_CODE_KEY = "POS_DATA_CODE";

    protected Map <String,Integer> readingMethods = new HashMap<>();
    /**
     * Indexed by the third entry-mode digit, 0 to 9. Entries of 0 add no verification flag,
     * leaving only the online-PIN bit, which is set when field 52 is present.
     */
    protected int[] verificationMethods = {
            PosDataCode.VerificationMethod.UNKNOWN.intValue(), //00
            PosDataCode.VerificationMethod.ONLINE_PIN.intValue(),           //01
            PosDataCode.VerificationMethod.NONE.intValue(),        //02
            0,                                                          //03
            0,                                                          //04
            0,                                                          //05
            0,                                                          //06
            0,                                                          //07
            PosDataCode.VerificationMethod.NONE.intValue(),        //08
            0                                                           //09
    };
    protected Map <String,Integer> posEnvs = new HashMap<>();

    /**
     * Codes not listed here map to 0 through getOrDefault. Fallback and data-on-file codes combine
     * two reading-method bits with OR.
     */
    public V87PDCConverter () {
        readingMethods.put ("00", PosDataCode.ReadingMethod.UNKNOWN.intValue());
        readingMethods.put ("01", PosDataCode.ReadingMethod.PHYSICAL.intValue()); // manually keyed
        readingMethods.put ("02", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue());
        readingMethods.put ("03", PosDataCode.ReadingMethod.BARCODE.intValue());
        readingMethods.put ("04", PosDataCode.ReadingMethod.PHYSICAL.intValue()); // treat as manual
        readingMethods.put ("05", PosDataCode.ReadingMethod.ICC.intValue());
        readingMethods.put ("06", PosDataCode.ReadingMethod.PHYSICAL.intValue()); // treat as manual
        readingMethods.put ("07", PosDataCode.ReadingMethod.CONTACTLESS.intValue());
        readingMethods.put ("09", PosDataCode.ReadingMethod.ICC.intValue());
        // Only codes 09 and 81 set a POS environment; every other code gets 0.
        posEnvs.put ("09", PosDataCode.POSEnvironment.E_COMMERCE.intValue());
        readingMethods.put ("79",
            PosDataCode.ReadingMethod.PHYSICAL.intValue() |
            PosDataCode.ReadingMethod.FALLBACK.intValue()  // fallback to manual
        );
        readingMethods.put ("80",
            PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue() |
            PosDataCode.ReadingMethod.FALLBACK.intValue()  // fallback to magstripe
        );
        readingMethods.put ("81",
            PosDataCode.ReadingMethod.PHYSICAL.intValue() |
            PosDataCode.ReadingMethod.DATA_ON_FILE.intValue()
        );
        posEnvs.put ("81", PosDataCode.POSEnvironment.E_COMMERCE.intValue());
        readingMethods.put ("82", PosDataCode.ReadingMethod.PHYSICAL.intValue());
        readingMethods.put ("90", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue());
        readingMethods.put ("91", PosDataCode.ReadingMethod.MAGNETIC_STRIPE.intValue());
        readingMethods.put ("92", PosDataCode.ReadingMethod.CONTACTLESS.intValue());
        readingMethods.put ("95", PosDataCode.ReadingMethod.ICC_FAILED.intValue());
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        PosDataCode pdc = getPDC(orig);
        context.put(POS_DATA_CODE_KEY, pdc);
        result.set(22, pdc.getBytes());
    }

    protected int getReadMethod(String panMethod, ISOMsg msg) {
        // For example, entry mode "021" with field 35 present gives MAGNETIC_STRIPE |
        // TRACK2_PRESENT.
        int rm = readingMethods.getOrDefault (panMethod, 0);
        if (msg.hasField(35)) {
            rm |= PosDataCode.ReadingMethod.TRACK2_PRESENT.intValue();
        }
        if (msg.hasField(45)) {
            rm |= PosDataCode.ReadingMethod.TRACK1_PRESENT.intValue();
        }
        return rm;
    }

    protected int getPosEnvironment(String panMethod, ISOMsg msg) {
        return posEnvs.getOrDefault (panMethod, 0);
    }
    protected int getVerificationMethod(int pinMethod, ISOMsg msg) {
        // pinMethod must be 0 to 9, since it indexes the ten-entry table; getPDC checks this range
        // before calling.
        int verifMethod = verificationMethods[pinMethod];
        if (hasPinblock(msg)) {
            verifMethod |= PosDataCode.VerificationMethod.ONLINE_PIN.intValue();
        }
        return verifMethod;
    }

    protected boolean hasPinblock (ISOMsg m) {
        return m.hasField(52);
    }

    /**
     * Always returns UNKNOWN here; because the method is protected, subclasses can override it.
     */
    protected int getSecChar(ISOMsg msg) {
        return PosDataCode.SecurityCharacteristic.UNKNOWN.intValue();
    }

    protected PosDataCode getPDC (ISOMsg msg) throws ISOException {
        // A missing field 22, or one shorter than three characters, becomes "000". That yields an
        // unknown reading method, UNKNOWN verification and no POS environment.
        String entrymode = msg.hasField(22) ? msg.getString(22) : "000";
        if (entrymode.length() < 3) {
            entrymode = "000";          // too short: treat as unknown entry mode
        }
        String panMethod = entrymode.substring(0,2);
        // Subtracting '0' maps a digit character to 0 to 9. Any other character falls outside that
        // range and is rejected; for example, 'A' gives 17.
        int pinMethod = (entrymode.charAt(2)-'0');
        if (pinMethod > 9 || pinMethod < 0) {
            throw new ISOException("invalid pin method in DE22: "+ entrymode.charAt(2));
        }

        int readMethod = getReadMethod(panMethod, msg);
        int posEnv = getPosEnvironment(panMethod, msg);
        int verifMethod = getVerificationMethod(pinMethod, msg);
        int secChar = getSecChar(msg);

        return new PosDataCode (readMethod, verifMethod, posEnv, secChar);
    }
}
