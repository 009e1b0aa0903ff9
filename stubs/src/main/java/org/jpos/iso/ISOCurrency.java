// Stand-in for the ISO-8583 framework's ISOCurrency: currencies by numeric ISO 4217 code, from the JDK's table.
package org.jpos.iso;

import java.math.BigDecimal;

public class ISOCurrency {
    private ISOCurrency() {
    }

    public static Currency getCurrency(String isoCode) {
        int code = Integer.parseInt(isoCode.trim());
        for (java.util.Currency c : java.util.Currency.getAvailableCurrencies())
            if (c.getNumericCode() == code)
                return new Currency(code, Math.max(c.getDefaultFractionDigits(), 0));
        throw new IllegalArgumentException("unknown currency " + isoCode);
    }

    /** An ISO 8583:1987 amount in minor units ("000000002500" in 840 is 25.00). */
    public static BigDecimal parseFromISO87String(String amount, String currency) {
        return new BigDecimal(amount).movePointLeft(getCurrency(currency).getDecimals());
    }
}
