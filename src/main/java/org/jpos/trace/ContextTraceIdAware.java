package org.jpos.trace;

import org.jpos.transaction.Context;

/**
 * A transaction context that carries the trace of its request: its trace id is in the context under
 * TRACE_ID, so every participant and every log of the transaction can show it.
 */
public class ContextTraceIdAware extends Context {
    public static final String TRACE_ID = "TRACE_ID";

    public ContextTraceIdAware(Traceable trace) {
        put(TRACE_ID, trace.getTraceId());
    }
}
