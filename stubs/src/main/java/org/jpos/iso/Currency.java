// Stand-in for the ISO-8583 framework's Currency: an ISO 4217 currency and its number of decimals.
package org.jpos.iso;

public class Currency {
    private final int isoCode;
    private final int decimals;

    public Currency(int isoCode, int decimals) {
        this.isoCode = isoCode;
        this.decimals = decimals;
    }
    public int getIsoCode() {
        return isoCode;
    }
    public int getDecimals() {
        return decimals;
    }
}
