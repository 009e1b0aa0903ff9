/*
 * Holds CMF reason codes as four-digit string constants, which callers read through the static
 * fields.
 */
package org.jpos.visa.participant.constant;

public class CMFReasonCode {

    public static final String MOTO = "1377";

    public static final String ECOMMERCE = "1378";

    public static final String PENDING_CREDIT = "1379";

    public static final String OCT_AUTHORIZATION = "1380";

    public static final String AFT_AUTHORIZATION = "1381";

    /**
     * 2900 differs from VisaReasonCode.SUBSEQUENT_AUTHORIZATION (3900), so the two
     * subsequent-authorization codes are not interchangeable.
     */
    public static final String SUBSEQUENT_AUTHORIZATION = "2900";

    /**
     * Resubmission (3901), re-authorization (3903) and deferred authorization (5206) use the same
     * digits as their VisaReasonCode counterparts.
     */
    public static final String AUTHORIZATION_RESUBMISSION = "3901";

    public static final String DEFERRED_AUTHORIZATION = "5206";

    public static final String RE_AUTHORIZATION = "3903";

    /**
     * 4000 does not match VisaReasonCode's customer-void code 2501.
     */
    public static final String TXN_VOIDED_BY_CUSTOMER = "4000";

    public static final String TIMEOUT_WAITING_FOR_RESPONSE = "4021";

    public static final String REVERSAL = "5600";
}
