package org.jpos.trace;

import java.util.UUID;

import org.jpos.iso.ISOMsg;

/**
 * Builds trace ids of the form "&lt;prefix&gt;-&lt;MTI&gt;-&lt;STAN&gt;-&lt;random UUID&gt;", for example
 * "CMF-2100-000000000001-6f1c...". The MTI and STAN make the id readable in the logs; the UUID makes
 * it unique.
 */
public class TraceIdGenerator {
    private TraceIdGenerator() {
    }

    public static String generate(ISOMsg m, String prefix) {
        return String.join("-", prefix, String.valueOf(m.getString(0)), String.valueOf(m.getString(11)),
            UUID.randomUUID().toString());
    }
}
