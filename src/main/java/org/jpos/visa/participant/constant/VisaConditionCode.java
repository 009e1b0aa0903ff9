package org.jpos.visa.participant.constant;

public class VisaConditionCode {
    public static final String MOTO_CODE = "08";
    /**
     * 59 is shared by e-commerce and pending credit, so this value alone does not tell them apart.
     */
    public static final String ECOMMERCE_CODE_OR_PENDING_CREDIT = "59";
    public static final String ORIGINAL_CREDIT_TRANSACTION_AUTH = "05";
}
