/*
 * Converts additional amounts (field 54) between the v87 layout and the CMF layout. In both
 * directions, the amounts go into field 54 and into the context under "ADDITIONAL_AMOUNTS". Going
 * back from CMF, only balance inquiries that are not 0400 are handled. Only the two balance amount
 * types are kept. A response code of "0002" adds an entry built from the request's own amount.
 */
package org.jpos.gw.adapters;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jpos.cmf.AdditionalAmountsWrapper;
import org.jpos.cmf.AmountType;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

/**
 * This adapter is responsible to build field 54 amount with
 * AdditionalAmounts(CMF) object
 */
public class V87AdditionalAmountsAdapter implements CMFAdapter {

    /**
     * The only CMF amount types passed back on balance inquiry responses.
     */
    private static final List<AmountType> BALANCE_INQUIRY_AMOUNT_TYPE = Arrays.asList(AmountType.ACCOUNT_AVAILABLE_BALANCE,
            AmountType.ACCOUNT_LEDGER_CURRENT_BALANCE);

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        AdditionalAmountsWrapper amounts = new AdditionalAmountsWrapper();
        // Only balance inquiries (code starting "30") that are not 0400.
        if (isBalanceInquiry(request) && !request.getMTI().equals("0400")) {
            // The entry is built from digits 3–4 of field 3, the fixed text "57", field 49, "C"
            // and field 4. For example, "301000", "840" and "000000001000" give
            // "1057840C000000001000".
            if ("0002".equals(orig.getString(39))) {
                amounts.addAll(AdditionalAmountsWrapper.parse(request.getString(3).substring(2, 4)
                    + "57" + request.getString(49) + "C" + request.getString(4), false));
            }

            AdditionalAmountsWrapper cmfAmounts = getAdditionalAmountsFromCMF(orig, request, context);
            if (cmfAmounts != null && "30".equals(request.getString(3).substring(0, 2))) {
                cmfAmounts.stream()
                    .filter(d -> BALANCE_INQUIRY_AMOUNT_TYPE.contains(d.getAmountType()))
                    .forEach(amounts::add);
            }

            // Field 54 and the context entry are only set when at least one amount survived;
            // otherwise field 54 is left as it is.
            if (!amounts.isEmpty()) {
                result.set(54, amounts.serialize(false));
                Optional.ofNullable(context).ifPresent(d -> d.put("ADDITIONAL_AMOUNTS", amounts));
            }
        }
    }

    private boolean isBalanceInquiry(ISOMsg request) {
        return request != null && "30".equals(StringUtils.left(request.getString(3), 2));
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        // Field 54 read in the v87 layout (flag false) is written in the CMF layout (flag true).
        AdditionalAmountsWrapper amounts = getAdditionalAmountsFromV87(orig, request, context);
        if (amounts != null && !amounts.isEmpty()) {
            result.set(54, amounts.serialize(true));
            if (context != null) {
                context.put("ADDITIONAL_AMOUNTS", amounts);
            }
        }
    }

    protected AdditionalAmountsWrapper getAdditionalAmountsFromV87(ISOMsg m, ISOMsg request, Context context)
            throws ISOException {
        String de54 = m.getString(54);
        if (de54 == null) {
            return null;
        }
        return AdditionalAmountsWrapper.parse(m.getString(54), false);
    }

    /**
     * The CMF-side counterpart of getAdditionalAmountsFromV87, parsing with the flag true; it
     * returns null when field 54 is absent.
     */
    protected AdditionalAmountsWrapper getAdditionalAmountsFromCMF(ISOMsg m, ISOMsg request, Context context) throws ISOException {
        String de54 = m.getString(54);
        if (de54 == null) {
            return null;
        }
        return AdditionalAmountsWrapper.parse(m.getString(54), true);
    }

}
