/*
 * Holds four-digit Visa reason codes as strings. The 25xx values give why a transaction was
 * voided, not completed, unconfirmed or partly reversed, and 39xx cover subsequent, resubmitted
 * and re-authorizations.
 */
package org.jpos.visa.participant.constant;

public class VisaReasonCode {
    public static final String TXN_VOIDED_BY_CUSTOMER = "2501";
    public static final String TXN_NOT_COMPLETED = "2502";
    public static final String TXN_POS_NO_CONFIRMATION = "2503";
    public static final String PARTIAL_REVERSE = "2504";
    public static final String SUBSEQUENT_AUTHORIZATION = "3900";
    public static final String RESUBMISSION = "3901";
    public static final String RE_AUTHORIZATION = "3903";
    public static final String ACCOUNT_VERIFICATION = "4444";
    public static final String DEFERRED_AUTHORIZATION = "5206";

}
