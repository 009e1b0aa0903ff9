/*
 * Shared string keys, result names and one zero amount, declared in an interface so that
 * implementing classes such as Batch and BatchCounters can use the names unqualified. Most values
 * are keys whose text equals their name. The dotted lower-case values are result names, and a few
 * values are numeric-looking codes. The String fields are compile-time constants that compilers
 * inline into the classes using them, so changing one means recompiling those classes.
 */
package org.jpos.ee;

import java.math.BigDecimal;

public interface Constants {
    /**
     * These keys are plain strings, and matching is exact and case-sensitive, so "db" would not
     * find an entry stored under DB.
     */
    public static final String DB                         = "DB";
    public static final String TX                         = "TX";
    /**
     * The only value that is not a String. Built from "0.00", it has scale 2, which matters
     * because BatchCounters starts every amount from it and BigDecimal.equals treats 0.00 and 0 as
     * different. One shared instance works because BigDecimal is immutable.
     */
    public static final BigDecimal ZERO = new BigDecimal("0.00");
    public static final String PANIC                      = "PANIC";
    public static final String ISO_PROTOCOL_VERSION       = "2";
    public static final String SS                         = "SS";
    public static final String DS                         = "DS";
    public static final String SOURCE_STATION             = "SOURCE_STATION";

    /**
     * Paired keys, one for each direction on each of the SS and DS sides; each value repeats its
     * name.
     */
    public static final String SS_REQUEST                 = "SS_REQUEST";
    public static final String SS_RESPONSE                = "SS_RESPONSE";
    public static final String DS_REQUEST                 = "DS_REQUEST";
    public static final String DS_RESPONSE                = "DS_RESPONSE";

    public static final String NOTIFICATION_REQUEST       = "NOTIFICATION_REQUEST";
    public static final String NOTIFICATION_RESPONSE      = "NOTIFICATION_RESPONSE";

    /**
     * Separate keys for each timestamp kind, so storing under TIMESTAMP does not fill
     * TRANSACTION_TIMESTAMP or LOCAL_TRANSACTION_TIMESTAMP.
     */
    public static final String TXNNAME                    = "TXNNAME";
    public static final String SOURCE                     = "SOURCE";
    public static final String TIMESTAMP                  = "TIMESTAMP";
    public static final String REMOTE_TIMEOUT             = "REMOTE_TIMEOUT";
    public static final String DURATION                   = "DURATION";
    public static final String TRANSACTION_TIMESTAMP      = "TRANSACTION_TIMESTAMP";
    public static final String LOCAL_TRANSACTION_TIMESTAMP= "LOCAL_TRANSACTION_TIMESTAMP";
    public static final String TRANSMISSION_TIMESTAMP     = "TRANSMISSION_TIMESTAMP";
    public static final String ORIGINAL_TIMESTAMP         = "ORIGINAL_TIMESTAMP";
    public static final String ORIGINAL_MTI               = "ORIGINAL_MTI";
    public static final String ORIGINAL_STAN              = "ORIGINAL_STAN";
    public static final String RRN                        = "RRN";

    /**
     * Transaction, settlement and cardholder billing currencies use distinct keys, next to the
     * generic CURRENCY key.
     */
    public static final String CURRENCY                   = "CURRENCY";
    public static final String TRANSACTION_CURRENCY       = "TRANSACTION_CURRENCY";
    public static final String SETTLEMENT_CURRENCY        = "SETTLEMENT_CURRENCY";
    public static final String CARDHOLDER_BILLING_CURRENCY= "CARDHOLDER_BILLING_CURRENCY";

    /**
     * Amount keys mirror the currency keys above; the reconciliation entries split out net amount,
     * credit count and credit cashback count.
     */
    public static final String ADDITIONAL_AMOUNT          = "ADDITIONAL_AMOUNT";
    public static final String NETWORK_CAPTURE_DATE       = "NETWORK_CAPTURE_DATE";
    public static final String AMOUNT                     = "AMOUNT";
    public static final String TRANSACTION_AMOUNT         = "TRANSACTION_AMOUNT";
    public static final String SETTLEMENT_AMOUNT          = "SETTLEMENT_AMOUNT";
    public static final String CARDHOLDER_BILLING_AMOUNT  = "CARDHOLDER_BILLING_AMOUNT";
    public static final String RECONCILIATION_CURRENCY    = "RECONCILIATION_CURRENCY";
    public static final String RECONCILIATION_NET_AMOUNT  = "RECONCILIATION_NET_AMOUNT";
    public static final String RECONCILIATION_CREDIT_COUNT = "RECONCILIATION_CREDIT_COUNT";
    public static final String RECONCILIATION_CREDIT_CB_COUNT = "RECONCILIATION_CREDIT_CB_COUNT";

    /**
     * Request and response keys for a left and a right side, parallel to the SS and DS pairs
     * above.
     */
    public static final String LEFT_REQUEST               = "LEFT_REQUEST";
    public static final String LEFT_RESPONSE              = "LEFT_RESPONSE";
    public static final String RIGHT_REQUEST              = "RIGHT_REQUEST";
    public static final String RIGHT_RESPONSE             = "RIGHT_RESPONSE";

    /**
     * Unlike its neighbours, this value does not repeat the name, so any lookup must go through
     * the constant rather than its name text.
     */
    public static final String VERIFICATION_DNI_RESULT    = "200.30";
    public static final String EXP                        = "EXP";
    public static final String PAN                        = "PAN";
    public static final String BIN                        = "BIN";
    public static final String MID                        = "MID";
    public static final String TID                        = "TID";
    public static final String TERMINAL                   = "TERMINAL";
    public static final String MERCHANT                   = "MERCHANT";
    public static final String PCODE                      = "PCODE";
    public static final String PCODE_TXN_TYPE             = "PCODE_TXN_TYPE";
    public static final String PCODE_ACCOUNT_TYPE         = "PCODE_ACCOUNT_TYPE";
    public static final String PCODE_ACCOUNT2_TYPE        = "PCODE_ACCOUNT2_TYPE";

    /**
     * Keys under which lookups for tranlog, original tranlog, card product and capture date can be
     * stored, alongside flags for local processing, response inhibition, forced close, reversal
     * and forking.
     */
    public static final String TRANLOG                    = "TRANLOG";
    public static final String ORIGINAL_TRANLOG           = "ORIGINAL_TRANLOG";
    public static final String CARDPRODUCT                = "CARDPRODUCT";
    public static final String CAPTURE_DATE               = "CAPTURE_DATE";
    public static final String LOCAL_PROCESSING           = "LOCAL_PROCESSING";
    public static final String INHIBIT_RESPONSE           = "INHIBIT_RESPONSE";
    public static final String FORCE_CLOSE                = "FORCE_CLOSE";
    public static final String REVERSED                   = "REVERSED";
    public static final String FORK_MESSAGE               = "FORK_MESSAGE";
    public static final String REASON_CODE                = "REASON_CODE";

    /**
     * Keys for chip-card handling: validation status, mode, response and error code.
     */
    public static final String ICC_VALIDATION_STATUS    = "ICC_VALIDATION_STATUS";
    public static final String ICC_MODE                 = "ICC_MODE";
    public static final String ICC_RESPONSE             = "ICC_RESPONSE";
    public static final String ICC_CODE_ERROR           = "ICC_CODE_ERROR";

    public static final String LOCALLY_APPROVED         = "LOCALLY_APPROVED";

    /**
     * These two hold four-digit codes rather than dotted names, so they are a different kind of
     * value from the result names that follow.
     */
    public static final String TRAN_APPROVED            = "0000";
    public static final String TRAN_PARTIALLY_APPROVED  = "0002";

    /**
     * Result names in dotted lower case. INVALID_CVV2 breaks the pattern with a four-digit value
     * and SYSCONFIG_ERROR with upper case, so code that treats every result as a dotted name must
     * handle both.
     */
    public static final String HONOR_WITH_ID            = "honor.with.id";
    public static final String PARTIAL_APPROVAL         = "partial.approval";
    public static final String TRAN_APPROVED_VIP  = "approved.vip";
    public static final String CARD_EXPIRED       = "card.expired";
    public static final String CARD_SUSPICIOUS    = "card.suspicious";
    public static final String CARD_SUSPENDED     = "card.suspended";
    public static final String CARD_STOLEN        = "card.stolen";
    public static final String CARD_LOST          = "card.lost";
    public static final String CARD_NOT_FOUND     = "card.not.found";
    public static final String CARDHOLDER_NOT_FOUND= "cardholder.not.found";
    public static final String ACCOUNT_NOT_FOUND  = "account.not.found";
    public static final String INVALID_REQUEST    = "invalid.request";
    public static final String NOT_SUFFICIENT_FUNDS    = "not.sufficient.funds";
    public static final String PREVIOUSLY_REVERSED    = "previously.reversed";
    public static final String PREVIOUSLY_COMPLETED    = "previously.completed";
    public static final String ACTIVITY_PREVENTS_REVERSAL    = "activity.prevents.reversal";
    public static final String ACTIVITY_PREVENTS_VOID    = "activity.prevents.void";
    public static final String PREVIOUSLY_VOIDED    = "previously.voided";
    public static final String PREVIOUSLY_ADJUSTED    = "previously.adjusted";
    public static final String MISSING_FIELDS     = "missing.fields";
    public static final String INVALID_CVV2       = "0148";
    public static final String EXTRA_FIELDS       = "extra.fields";
    public static final String INVALID_CARD       = "invalid.card";
    public static final String CARD_NOT_ACTIVE    = "card.not.active";
    public static final String CARD_NOT_CONFIGURED= "card.not.configured";
    public static final String INVALID_AMOUNT     = "invalid.amount";
    public static final String SYSERR_DB          = "sys.error.db";
    public static final String SYSERR_TXN         = "sys.error.txn";
    public static final String CARDHOLDER_NOT_ACTIVE  = "cardholder.not.active";
    public static final String CARDHOLDER_NOT_CONFIGURED = "cardholder.not.configured";
    public static final String CARDHOLDER_EXPIRED = "cardholder.expired";
    public static final String ORIGINAL_NOT_FOUND = "original.not.found";
    public static final String USAGE_LIMIT_REACHED = "usage.limit.reached";
    public static final String SYSCONFIG_ERROR    = "SYSCONFIG_ERROR";
    public static final String INVALID_TERMINAL   = "invalid.terminal";
    public static final String INACTIVE_TERMINAL  = "inactive.terminal";
    public static final String INVALID_MERCHANT   = "invalid.merchant";
    public static final String DUPLICATE_ENTITY   = "duplicate.entity";
    public static final String INVALID_ACQUIRER   = "invalid.acquirer";
    public static final String EXCEEDED_PIN_ATTEMPTS = "exceeded.pin.attempts";
    public static final String INVALID_CONTEXT    = "invalid.context";
    public static final String AMOUNT_HIGH        = "amount.high";
    public static final String INACTIVE_MERCHANT  = "inactive.merchant";
    public static final String ACQUIRER_MISMATCH  = "acquirer.mismatch";
    public static final String BAD_DATA         = "bad.data";
    public static final String UNKNOWN_CARDPRODUCT = "unknown.cardproduct";
    // Internal Error codes
    public static final String UNCONFIGURED_ENDPOINT = "unconfigured.endpoint";
    public static final String HOST_UNREACHABLE      = "host.unreachable";
    public static final String INVALID_PINBLK = "invalid.pinblk";
    public static final String INVALID_CRYPTOGRAM   = "invalid.cryptogram";
    public static final String AUTHORIZATION_SERVER_ERROR = "authorization.server.error";
    public static final String GENERAL_DECLINE = "general.decline";
    public static final String CALL_ISSUER     = "call.issuer";
    /**
     * A pair of result names, one for matching totals and one for differing totals.
     */
    public static final String RECONCILIATION_OK = "reconciliation.ok";
    public static final String RECONCILIATION_MISMATCH = "reconciliation.mismatch";
    /**
     * Another four-digit value among the dotted names.
     */
    public static final String RC_NOT_CONFIGURED   = "9999";

    /**
     * Mixed case: two of these values are upper case and three are lower case with underscores, so
     * each must be spelled exactly as declared.
     */
    public static final String FORCE_PASSWORD_CHANGE = "FORCE_PASSWORD_CHANGE";
    public static final String PASSWORD_AGE          = "password_age";
    public static final String PASSWORD_CHANGED      = "PASSWORD_CHANGED";
    public static final String LOGIN_ATTEMPTS        = "login_attempts";
    public static final String MAX_LOGIN_ATTEMPTS    = "max_login_attempts";

    /**
     * Version strings are plain literals in this interface and change only when this source is
     * edited.
     */
    public static final String JPF_VERSION           = "113.2";
    public static final String JPOS_CMF_VERSION       = "106";

    /**
     * Keys whose values repeat their names, for a transaction manager entry and a watchdog entry.
     */
    public static final String TXNMGR = "TXNMGR";
    public static final String WATCHDOG = "WATCHDOG";

    /**
     * The last keys also repeat their names; REQUEST is separate from SS_REQUEST, DS_REQUEST and
     * the other direction-specific request keys.
     */
    public static final String ORIGINAL_DATA_ELEMENTS = "ORIGINAL_DATA_ELEMENTS";
    public static final String RECONCILIATION_DATA    = "RECONCILIATION_DATA";
    public static final String REQUEST = "REQUEST";
}
