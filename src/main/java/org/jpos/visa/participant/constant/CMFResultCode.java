/*
 * Holds four-digit CMF result codes for CVV2 outcomes, an expired card and a missing original
 * transaction.
 */
package org.jpos.visa.participant.constant;

public class CMFResultCode {
    public static final String CVV2_OMITTED = "8501";
    public static final String CVV2_INVALID = "8502";
    public static final String EXPIRED_CARD = "1001";
    public static final String ORIGINAL_NOT_FOUND = "1816";
}
