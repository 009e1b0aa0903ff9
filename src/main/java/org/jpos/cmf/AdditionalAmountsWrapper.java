package org.jpos.cmf;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.jpos.iso.ISOCurrency;

/**
 * The additional amounts of a message (field 54), one after the other. Each is, in the CMF layout,
 * account type (2), amount type (2), currency (3), decimals (1), sign (C or D) and amount (12
 * digits); the V87 layout has no decimals digit, the currency gives them.
 */
public class AdditionalAmountsWrapper extends ArrayList<AdditionalAmount> {
    private static final int AMOUNT_LENGTH = 12;

    public static AdditionalAmountsWrapper parse(String s, boolean cmf) {
        AdditionalAmountsWrapper amounts = new AdditionalAmountsWrapper();
        int len = (cmf ? 9 : 8) + AMOUNT_LENGTH;
        for (int i = 0; i + len <= s.length(); i += len) {
            String e = s.substring(i, i + len);
            String currency = e.substring(4, 7);
            int scale = cmf ? e.charAt(7) - '0' : ISOCurrency.getCurrency(currency).getDecimals();
            int sign = cmf ? 8 : 7;
            BigDecimal amount = new BigDecimal(e.substring(sign + 1)).movePointLeft(scale);
            amounts.add(new AdditionalAmount(e.substring(0, 2), e.charAt(sign) == 'D' ? amount.negate() : amount,
                currency, AmountType.fromCode(e.substring(2, 4)), scale));
        }
        return amounts;
    }

    public String serialize() {
        return serialize(true);
    }

    public String serialize(boolean cmf) {
        StringBuilder sb = new StringBuilder();
        for (AdditionalAmount a : this) {
            BigDecimal amount = a.getAmount().setScale(a.getScale());
            sb.append(a.getAccountType()).append(a.getAmountType().getCode()).append(a.getCurrency());
            if (cmf)
                sb.append(a.getScale());
            sb.append(amount.signum() < 0 ? 'D' : 'C');
            sb.append(String.format("%0" + AMOUNT_LENGTH + "d", amount.unscaledValue().abs()));
        }
        return sb.toString();
    }
}
