/*
 * Holds string keys, each equal to its constant's name, for naming entries such as requests,
 * responses and additional amounts.
 */
package org.jpos.gw;

public class GwConstants {
    public static final String ADDITIONAL_AMOUNTS = "ADDITIONAL_AMOUNTS";
    public static final String SS_REQUEST = "SS_REQUEST";
    public static final String SS_RESPONSE = "SS_RESPONSE";
    public static final String POS_DATA_CODE_KEY = "POS_DATA_CODE";
    public static final String REQUEST = "REQUEST";
    public static final String RESPONSE = "RESPONSE";

}
