// Stand-in for the ISO-8583 framework's ISOAmount: an amount field with its ISO 4217 currency, as CMF
// carries fields 4, 5, 6 and 97 (XMLPackager: <field id="4" currency="840" type="amount" value="10.00"/>).
package org.jpos.iso;

import java.io.PrintStream;
import java.math.BigDecimal;

public class ISOAmount extends ISOComponent {
    private int fieldNumber;
    private int currencyCode;
    private BigDecimal amount;

    public ISOAmount(int fieldNumber, int currencyCode, BigDecimal amount) {
        this.fieldNumber = fieldNumber;
        this.currencyCode = currencyCode;
        this.amount = amount;
    }
    public void setFieldNumber(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
    public Object getKey() {
        return fieldNumber;
    }
    public Object getValue() {
        return this;
    }
    public BigDecimal getAmount() {
        return amount;
    }
    public int getCurrencyCode() {
        return currencyCode;
    }
    public String getCurrencyCodeAsString() {
        return String.format("%03d", currencyCode);
    }
    /** The amount in minor units, 12 digits, as ISO 8583:1987 amount fields carry it. */
    public String getAmountAsLegacyString() {
        return String.format("%012d", amount.movePointRight(amount.scale()).abs().longValueExact());
    }
    public int getScale() {
        return amount.scale();
    }
    public void dump(PrintStream p, String indent) {
        p.println(indent + "<field id=\"" + fieldNumber + "\" currency=\"" + getCurrencyCodeAsString()
            + "\" type=\"amount\" value=\"" + amount.toPlainString() + "\"/>");
    }
}
