/*
 * Enumerates V87 result codes as IRC values, each with a numeric code, a success flag and an
 * inhibit flag; both flags default to false. A static map built from values() supports reverse
 * lookup by number through valueOf(int), which returns DO_NOT_HONOR for any number it does not
 * hold. OK, APPROVED_PARTIAL and APPROVED_VIP are the only constants marked successful, and
 * SYSTEM_ERROR is the only one marked inhibit.
 */
package org.jpos.gw.rc;

import java.util.HashMap;
import java.util.Map;

import org.jpos.rc.IRC;

public enum V87ResultCode implements IRC {
    /**
     * Literals with a leading zero, such as 00 and 07, are octal in Java but equal their decimal
     * value because no digit exceeds 7; a literal like 08 or 09 would not compile.
     */
    OK(00, true),
    REQUEST_AUTHORIZATION (01),
    INVALID_MERCHANT (03),
    INVALID_BRANCH(103),
    INVALID_TERMINAL(203),
    TERMINAL_EXPIRED(303),
    BRANCH_MISMATCH(403),
    MERCHANT_MISMATCH(503),
    TERMINAL_MISMATCH(603),
    INVALID_MCC(703),
    PICKUP_CARD(04),
    DO_NOT_HONOR (05),
    ERROR (06),
    PICKUP_SPECIAL (07),
    APPROVED_PARTIAL(10, true),
    APPROVED_VIP(11, true),
    INVALID_TRANSACTION (12),
    PLAN_MISMATCH(112),
    INVALID_PLAN(212),
    INVALID_CURRENCY(312),
    INDI_NO_VALIDO(412),
    NRO_FACT_INVAL(512),
    CURRENCY_MISMATCH(612),
    AMOUNT_MISMATCH (13),
    TIP_TOO_HIGH(113),
    INVALID_AMOUNT(213),
    CARDHOLDER_MISMATCH (14),
    INVALID_CARDHOLDER(114),
    INVALID_CRC(214),
    UNRECOGNIZED_BIN (15),
    UNCONFIGURED_BIN(115),
    PLEASE_RETRY (19),
    TRANS_NOT_FOUND (21),
    TRANS_NOT_REVERSABLE(121),
    TRANS_NOT_CANCELABLE(221),
    TRANS_NOT_REFUNDABLE(321),
    TRANS_NOT_ADJUSTABLE(421),
    TRANS_NOT_VALID(521),
    INVALID_RRN(621),
    ORIGINAL_NOT_FOUND (25),
    AMOUNT_MISSING(726),
    INVALID_MESSAGE (30),
    INVALID_PROCCODE(130),
    PIN_TRIES_EXCEEDED (38),
    NO_CREDIT_ACCOUNT (39),
    LOST_CARD (41),
    STOLEN (43),
    INSUFFICIENT_FUNDS (51),
    NO_CHECKING_ACCOUNT (52),
    NO_SAVINGS_ACCOUNT (53),
    CARD_EXPIRED (54),
    INVALID_PIN (55),
    AUTH_TRANS_NOT_VALID(57),
    CARD_OPER_PAIR_INVALID(157),
    INVALID_SERVICE (58),
    SUSPECTED_FRAUD (59),
    ACCOUNT_LIMIT(61),
    RESTRICTED_CARD(62),
    SECURITY_VIOLATION (63),
    INVALID_STIP_TRANSACTION(64),
    ACTIVITY_LIMIT(65),
    CARD_SWIPE_REQUIRED(70),
    NOT_ACTIVE_CARD(78),
    ALREADY_REVERSED (79),
    CRYPTO_ERROR (81),
    PIN_ERROR (83),
    INTERCHANGE_DOWN (91),
    DUPLICATE_TRACE(94),
    RECONCILIATION_REQUEST (95),
    REMOTE_SYSTEM_ERROR (96),
    SYSTEM_ERROR (99, false, true)
    ;
    int irc;
    boolean success;
    boolean inhibit;
    /**
     * The static block fills this map after all constants are built. Constructors run while the
     * map is still null, so they must not use it.
     */
    private static Map<Integer, IRC> lookup = new HashMap<>();

    static {
        for (IRC irc : V87ResultCode.values()) {
            // Each code here is distinct, so each key holds one constant; a repeated code would
            // let the later constant replace the earlier one.
            lookup.put(irc.irc(), irc);
        }
    }

    V87ResultCode (int irc) {
        this.irc = irc;
        this.success = false;
        this.inhibit = false;
    }
    V87ResultCode (int irc, boolean success) {
        this.irc = irc;
        this.success = success;
        this.inhibit = false;
    }
    V87ResultCode (int irc, boolean success, boolean inhibit) {
        this.irc = irc;
        this.success = success;
        this.inhibit = inhibit;
    }
    /**
     * @return an int code
     */
    @Override
    public int irc() {
        return this.irc;
    }
    /**
     * @return success true indicator
     */
    @Override
    public boolean success() {
        return this.success;
    }
    /**
     * @return inhibit true indicator
     */
    public boolean inhibit() {
        return this.inhibit;
    }

    /**
     * Overloads the enum's name-based valueOf(String). For example, valueOf(51) gives
     * INSUFFICIENT_FUNDS, and valueOf(2) gives DO_NOT_HONOR.
     */
    public static IRC valueOf(int i){
        return lookup.getOrDefault(i, V87ResultCode.DO_NOT_HONOR);
    }
}
