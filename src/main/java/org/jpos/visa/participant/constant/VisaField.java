/*
 * Names Visa message elements by their identifiers. Top-level field numbers are ints, and
 * subfields are dotted strings whose left part is the parent field, as in "62.2" or "44.10". A few
 * string entries are values rather than field paths: RESPONSE_CODE_APPROVED is a response code and
 * ARGENTINA_DATASET_ID a dataset id. The private constructor throws, so even a reflective call
 * cannot create an instance.
 */
package org.jpos.visa.participant.constant;

public final class VisaField {
    private VisaField() {
        throw new IllegalStateException("Utility class");
    }

    public static final int PAN = 2;
    public static final int PROCESSING_CODE = 3;
    public static final int TRANSACTION_AMOUNT = 4;
    public static final int TRANSMISSION_DATE_AND_TIME = 7;
    public static final int CONVERSION_RATE = 9;
    public static final int CONVERSION_RATE_CARDHOLDER = 10;
    public static final int STAN = 11;
    public static final int LOCAL_TRANSACTION_TIME = 12;
    public static final int LOCAL_TRANSACTION_DATE = 13;
    public static final int EXPIRATION_DATE = 14;
    public static final int SETTLEMENT_DATE = 15;
    public static final int DATE_CONVERTION = 16;
    public static final int MERCHANTS_TYPE = 18;
    public static final int ACQUIRING_INSTITUTION_COUNTRY_CODE = 19;
    public static final int POS_ENTRY_MODE = 22;
    public static final int POS_CONDITION_CODE = 25;
    public static final int AMOUNT_TRANSACTION_FEE = 28;
    public static final int ACQUIRING_INSTITUTION_IDENTIFICATION_CODE = 32;
    public static final int TRACK_2_DATA = 35;
    public static final int RETRIEVAL_REFERENCE_NUMBER = 37;
    public static final int APPROVAL_CODE = 38;
    public static final int ACTION_CODE = 39;
    public static final int CARD_ACCEPTOR_NAME_AND_LOCATION = 43;
    /**
     * This is a String because it addresses subfield 10 of field 44, and an int cannot express the
     * dotted path.
     */
    public static final String CVV2_RESULT_CODE = "44.10";
    public static final int CURRENCY_CODE = 49;
    public static final int CURRENCY_CODE_CARDHOLDER_BILLING = 51;
    public static final int INTERNAL_CVV2 = 55;
    public static final int CUSTOMER_RELATED_DATA = 56;
    public static final int ADDITIONAL_POS_INFORMATION = 60;
    public static final int OTHER_AMOUNTS = 61;
    public static final int CUSTOM_PAYMENT_SERVICE = 62;
    public static final String RISK_LEVEL = "62.21";
    public static final String RISK_ASSESSMENT = "62.22";
    /**
     * Compare "62.2" as a whole string, never by prefix, because "62.21" and "62.22" start with
     * the same characters.
     */
    public static final String TRANSACTION_IDENTIFIER = "62.2";
    public static final String MESSAGE_REASON_CODE = "63.3";
    public static final int ORIGINAL_DATA_ELEMENT = 90;
    public static final int REPLACEMENT_AMOUNT = 95;
    public static final int TRANSACTION_SPECIFIC_DATA = 104;
    /**
     * Field 117 is kept as a String, unlike the other top-level fields, so it needs string-keyed
     * access.
     */
    public static final String FIELD_117 = "117";
    public static final String ARGENTINA_DATASET_ID = "67";
    /**
     * F_125 is the bare field number, while F_125_1 addresses subfield 1 of field 125.
     */
    public static final int F_125 = 125;
    public static final String F_125_1 = "125.1";
    public static final int PRIVATE_USE_FIELDS = 126;
    public static final String CVV2_AUTHORIZATION_REQUEST_DATA = "126.10";
    public static final String SUPPORT_PARTIAL_AUTHORIZATION = "60.7";
    /**
     * "00" is an approval response code, not a field identifier.
     */
    public static final String RESPONSE_CODE_APPROVED = "00";
    public static final int ADDITIONAL_AMOUNT = 54;
}
