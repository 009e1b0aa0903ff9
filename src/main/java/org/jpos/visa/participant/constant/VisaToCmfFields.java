/*
 * Translates Visa field paths to CMF field paths through one static lookup, filled once when the
 * class loads.
 */
package org.jpos.visa.participant.constant;

import java.util.HashMap;
import java.util.Map;

public class VisaToCmfFields {

    /**
     * Keys must match exactly, including padding such as "126.09", and a lookup of an unlisted
     * path like "44.10" returns null.
     */
    public static final Map<String, String> MAP = new HashMap<>();

    static {

        MAP.put("25", "200.18");
        MAP.put("28", "200.19");
        MAP.put("44", "200.20");
        MAP.put("44.13", "200.12");
        MAP.put("48", "200.21");
        MAP.put("62.2", "200.11");
        MAP.put("90", "200.22");
        MAP.put("126.09", "200.14");
        MAP.put("126.13", "200.17");

    }


}
