package org.jpos.gw.converters;

import java.util.List;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

/**
 * Interface representing a component that transforms ISOMsgs. e.g. set defaults or move fields
 *
 *
 */
@Deprecated
public interface CMFConverter {

    /**
     * Perform ISOMsg transformation. Messages can be normal transactions as well as repeats, advices and reversals.
     * The <code>request</code> and <code>orig</code> messages will always be in the following format:
     * <code>request</code> is never null for the following cases:
     * <ol>
     * <li>for a transaction</li>
     * <li>for a repeat or reversal associated with a per-transaction context</li>
     * <li>for an SAF message associated with a per-transaction context</li>
     * </ol>
     * For any other case it will be null
     * @param result expected to have the ISOMsg transformed. The following fields will be preset:
     * <ol>
     * <li>11: original message stan</li>
     * <li>32: original message bin</li>
     * <li>37: original message rrn</li>
     * </ol>
     * @param orig the original message with which <code>result</code> must be kept in sync, e.g. stan/rrn/bin
     * @param request
     * @param context
     * @throws ISOException
     */
    default void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
    }

    /**
     * Perform ISOMsg transformation. Messages can be normal transactions as well as repeats, advices and reversals.
     * The <code>request</code> and <code>orig</code> messages will always be in the following format:
     * <code>request</code> is never null for the following cases:
     * <ol>
     * <li>for a transaction</li>
     * <li>for a repeat or reversal associated with a per-transaction context</li>
     * <li>for an SAF message associated with a per-transaction context</li>
     * </ol>
     * For any other case it will be null
     * @param result these fields will be preset:
     * <ol>
     * <li>11: original message stan</li>
     * <li>25: transaction code</li>
     * <li>42: terminal id</li>
     * </ol>
     * @param orig the original request
     * @param request
     * @param context
     * @throws ISOException
     */
    default void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
    }

    /**
     * Runs each converter in list order on the same result, so later converters see, and can
     * overwrite, what earlier ones set. A null list counts as no converters. An exception from one
     * converter stops the rest from running.
     */
    static void toCMF(List<CMFConverter> converters, ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (converters == null)
            return;
        // A null element in the list throws NullPointerException here.
        for (CMFConverter converter : converters) {
            converter.toCMF(result, orig, request, context);
        }
    }

    /**
     * Same ordering, null-list and exception rules as toCMF, applied in the other direction.
     */
    static void fromCMF(List<CMFConverter> converters, ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        if (converters == null)
            return;
        for (CMFConverter converter : converters) {
            converter.fromCMF(result, orig, request, context);
        }
    }


}
