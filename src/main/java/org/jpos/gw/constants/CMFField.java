/*
 * Holds the field numbers and dotted subfield paths used to read and write CMF messages, along
 * with fixed code values compared against or set into field contents, all as static constants.
 * Plain numbers are used with int-based ISOMsg accessors, and dotted strings such as "43.2"
 * (subfield 2 of field 43) with path-based ones. getLastField turns a dotted path back into the
 * number of its deepest subfield.
 */
package org.jpos.gw.constants;

public final class CMFField {

    /**
     * The constructor throws, so even a reflective call cannot create an instance; the constants
     * are used statically.
     */
    private CMFField() {
        throw new IllegalStateException("Utility class");
    }

    public static final int PROCESSING_CODE = 3;
    public static final int TRANSACTION_AMOUNT = 4;
    public static final int AMOUNT_CARDHOLDER_BILLING = 6;
    public static final int STAN = 11;

    public static final int LOCAL_TRANSACTION_DATE_AND_TIME = 12;
    public static final int SETTLEMENT_DATE = 15;
    public static final int POS_DATA_CODE = 22;
    public static final int REASON_CODE = 25;
    public static final int MERCHANT_CATEGORY_CODE = 26;
    public static final int FUNCTION_CODE = 24;
    public static final int RETRIEVAL_REFERENCE_NUMBER = 37;
    public static final int APPROVAL_CODE = 38;
    public static final int ACTION_CODE = 39;
    public static final int CARD_ACEPTOR_ID = 42;
    public static final int CARD_ACCEPTOR_NAME_AND_LOCATION = 43;
    public static final String CARD_ACCEPTOR_NAME = "43.2";
    public static final String CARD_ACCEPTOR_CITY = "43.4";
    public static final String CARD_ACCEPTOR_COUNTRY_CODE = "43.7";
    public static final int VERIFICATION_DATA = 49;
    public static final int ADDITIONAL_AMOUNTS = 54;
    public static final int IC_SYSTEM_RELATED_DATA = 55;
    public static final int ORIGINAL_DATA_ELEMENT = 56;
    public static final int TRANSPORT_DATA = 59;
    public static final int DISPLAY_MSG = 63;
    public static final int FIELD_123 = 123;
    /**
     * Unlike FIELD_123, this is a string, so it can be passed to path-based accessors like the
     * dotted entries below.
     */
    public static final String FIELD_200 = "200";
    public static final String CVV2_VALUE = "49.2";
    public static final String ORIGINAL_PROCESSING_CODE = "112.3";
    public static final String NETWORK_NAME = "113.25";

    public static final String PROTOCOL_VERSION = "113.2";

    public static final int ACQUIRING_INSTITUTION_IDENTIFICATION_CODE = 32;
    public static final String FIELD_117 = "117";
    public static final String TLV_FORMAT = "123.25"; // subfield 25
    public static final String INSTALLMENT_COUNTRY_CODE = "200.1";
    public static final String INSTALLMENT_PLAN_INDICATOR = "200.2";
    public static final String NOMBER_OF_INSTALLMENTS = "200.3";
    public static final String REPLACEMENT_TRANSACTION_AMOUNT = "30.1";
    public static final String REPLACEMENT_CARDHOLDER_BILLING_AMOUNT = "30.2";
    public static final String ORIGINAL_TRANSACTION_ID = "200.5";
    public static final String CONVERSION_RATE_SETTLEMENT = "200.6";
    public static final String CONVERSION_RATE_CARDHOLDER = "200.7";
    public static final String DATE_CONVERTION = "200.8";
    public static final String ACQUIRING_INSTITUTION_COUNTRY_CODE = "200.9";
    public static final String COMSUMER_DEFERRED_SALE = "200.10";
    public static final String TRANSACTION_ID = "200.11";
    public static final String CAVV_RESULTS_CODE = "200.12";
    public static final String MOTO_OR_ECI_PYMT_INDCTR = "200.13";
    public static final String CAVV_DATA = "200.14";
    public static final String MARKETPLACE_ID = "200.15";
    public static final String SUB_MERCHANT_ID = "200.16";
    public static final String POS_ENVIRONMENT = "200.17";
    public static final String POS_CONDITION_CODE = "200.18";
    public static final String AMOUNT_TRANSACTION_FEE = "200.19";
    public static final String ADDITIONAL_RESPONSE_DATA = "200.20";
    public static final String ADDITIONAL_DATA = "200.21";
    public static final String ORIGINAL_DATA_ELEMENTS = "200.22";
    public static final String CVV2_PRECENSE_INDICATOR = "200.23";
    public static final String CVV2_RESPONSE_TYPE = "200.24";
    public static final String BUSINESS_APPLICATION_IDENTIFIER = "200.25";
    public static final String CRD_TAX_IDENTIFICATION = "200.26";
    public static final String CRD_DNI = "200.27";
    public static final String CRD_PASSPORT_NUMBER = "200.28";
    public static final String CRD_DRIVER_LICENSE = "200.29";
    public static final String VERIFICATION_DNI_RESULT = "200.30";
    public static final String DATASET_ID_ISSUER_INSTALLMENTS = "200.67";
    public static final String DATASET_ID_ISSUER_INSTALLMENTS_RESPONSE = "200.37";
    /**
     * Paths can nest more than one level; this one is field 200, then subfield 38, then subfield
     * 1, then subfield 1.
     */
    public static final String RISK_SCORE_VISA_LEVEL = "200.38.1.1";
    public static final String RISK_SCORE_VISA_CARCC = "200.38.1.2";
    public static final String RISK_SCORE_VISA_CER_ID = "200.38.1.3";

    /**
     * ECOMMERCE_FIELD_25_A and ECOMMERCE_FIELD_25 hold the same value, so a comparison against
     * either matches the same code.
     */
    public static final String ECOMMERCE_FIELD_25_A = "59";
    public static final String ECOMMERCE_FIELD_25_B = "51";
    public static final String MOTO_FIELD_25 = "08";
    public static final String ECOMMERCE_FIELD_25 = "59";

    /**
     * The four-digit strings from here on are values compared with or placed into a field's
     * content, not field numbers.
     */
    public static final String REVERSAL_REASON_CODE = "5600";

    public static final String CODE_TXN_VOIDED_BY_CUSTOMER = "4000";
    public static final String CODE_SUBSEQUENT_AUTHORIZATION_TO_CMF = "2900";
    public static final String TRAN_APPROVED = "0000";

    public static final String CVV2_OMITTED = "8501";
    public static final String CVV2_INVALID = "8502";
    public static final String INVALID_ACCOUNT = "8504";

    public static final String ICC_OMITTED = "8601";
    public static final String ICC_INVALID = "8602";

    public static final String CARD_SUSPICIOUS = "1002";
    public static final String EXPIRED_CARD = "1001";

    /**
     * Same value as PROCESSING_CODE; both name field 3.
     */
    public static final int PCODE = 3;

    /**
     * These function codes are string values, not field numbers.
     */
    public static final String FUNCTION_CODE_ACCOUNT_VERIFICATION = "113";
    public static final String FUNCTION_CODE_SUPPORT_PARTIAL_AUTHORIZATION = "181";

    public static final String TRACE_ID_PATH = "113.40";

    public static final int getLastField(String path) {
        String[] fields = path.split("\\.");
        return Integer.parseInt(fields[fields.length - 1]);
    }
}
