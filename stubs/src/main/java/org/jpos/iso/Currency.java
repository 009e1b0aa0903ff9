// Stand-in for the ISO-8583 framework's Currency: an ISO 4217 currency and its number of decimals.
package org.jpos.iso;

public class Currency {
    private final String alphaCode;
    private final int isoCode;
    private final int decimals;

    public Currency(String alphaCode, int isoCode, int decimals) {
        this.alphaCode = alphaCode;
        this.isoCode = isoCode;
        this.decimals = decimals;
    }
    public String getAlphaCode() {
        return alphaCode;
    }
    public int getIsoCode() {
        return isoCode;
    }
    public int getDecimals() {
        return decimals;
    }
}
