/*
 * Converts between two forms of an amount: a legacy amount field with a separate numeric currency
 * field, and a single ISOAmount component. setConfiguration builds the list of AmountConvSpec
 * entries. toCMF reads each split pair from orig and writes an ISOAmount into result; fromCMF does
 * the reverse. Both walk the specs in list order. Until setConfiguration runs, the list is empty
 * and neither direction changes result.
 */
package org.jpos.gw.converters;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jpos.core.ConfigurationException;
import org.jpos.core.XmlConfigurable;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOCurrency;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

/**
 * Converts between CMF format for field 4 and the V87/V93 family of formats,
 * consisting in the amount in field 4, 5 or 6 followed by the currency in fields
 * 49, 50 and 51 respectively.
 * <p/>
 * This class takes a list of fields to convert on input-data, configurable through
 * one or more *field* tag elements.
 * <p/>
 * Example:
 * <pre>
 * &lt;convert class="org.jpos.gw.converters.V87AndV93AmountConverter" exclude-defaults="true"&gt;
 *   &lt;field amount-field="4" v87-amount-field="4" v87-currency-field="50" /&gt;
 *   &lt;field amount-field="5" v87-amount-field="5" v87-currency-field="51" /&gt;
 *   &lt;field amount-field="35" v87-amount-field="35" v87-currency-field="19" /&gt;
 * &lt;/convert&gt;
 * </pre>
 *
 *
 */
@Deprecated
public class V87AndV93AmountConverter implements CMFConverter, XmlConfigurable {

    /**
     * Used only when no field elements are given and exclude-defaults is not true. Each default's
     * currency field is the amount field plus 45, so 4, 5 and 6 pair with 49, 50 and 51.
     */
    protected static final int[] DEFAULT_CONV_FIELDS = new int[]{4, 5, 6};

    protected List<AmountConvSpec> convSpecs = new LinkedList<>();

    @Override
    public void setConfiguration(Element e) throws ConfigurationException {
        List<Element> amntFields = e.getChildren("field");
        // parseBoolean treats a missing attribute (null) as false and ignores letter case.
        // Defaults are therefore added unless exclude-defaults reads "true" in any case.
        if (amntFields.isEmpty() 
            && !Boolean.parseBoolean(e.getAttributeValue("exclude-defaults"))) 
        {
            // Add default fields
            convSpecs = Arrays.stream(DEFAULT_CONV_FIELDS)
                    .mapToObj(field -> new AmountConvSpec (field))
                    .collect(Collectors.toList());
        }
        for (Element amntField : amntFields) {
            convSpecs.add(new AmountConvSpec(amntField));
        }
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        for (AmountConvSpec convSpec : convSpecs) {
            convSpec.toCMF(orig, result);
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        // Reads ISOAmount components from orig and writes legacy amount and currency strings into
        // result.
        for (AmountConvSpec convSpec : convSpecs) {
            convSpec.toV87(orig, result);
        }
    }

    protected class AmountConvSpec {

        private int v87AmountField, v87CurrField, amountField;
        private int[] v87fields;

        public AmountConvSpec(int field) {
            this.v87AmountField = field;
            this.amountField = field;
            this.v87CurrField = field + 45;
            // Lists the currency and amount fields together, so toCMF converts only when both are
            // present.
            this.v87fields = new int[]{v87CurrField, v87AmountField};
        }

        public AmountConvSpec(Element e) throws ConfigurationException {
            try {
                // amount-field is required. If it is absent, parseInt receives null and throws
                // NumberFormatException, which is rethrown as ConfigurationException. A missing
                // v87-amount-field falls back to amount-field, and a missing v87-currency-field
                // falls back to that amount field plus 45.
                amountField = Integer.parseInt(e.getAttributeValue("amount-field"));
                v87AmountField = Integer.parseInt(e.getAttributeValue("v87-amount-field", Integer.toString(amountField)));
                v87CurrField = Integer.parseInt(e.getAttributeValue("v87-currency-field", Integer.toString(v87AmountField + 45)));
                v87fields = new int[]{v87CurrField, v87AmountField};
            } catch (NumberFormatException ex) {
                throw new ConfigurationException(e.toString(), ex);
            }
        }

        public void toV87(ISOMsg orig, ISOMsg result) throws ISOException {
            ISOComponent f = orig.getComponent(amountField);
            // Acts only when the component is an ISOAmount; an absent or plain field leaves result
            // unchanged.
            if (f != null && f instanceof ISOAmount) {
                ISOAmount a = (ISOAmount) f;
                result.set(v87AmountField, a.getAmountAsLegacyString());
                result.set(v87CurrField, a.getCurrencyCodeAsString());
            }
        }

        public void toCMF(ISOMsg orig, ISOMsg result) throws ISOException {
            // If either field is missing, nothing is set, so an amount without a currency is
            // skipped without error.
            if (orig.hasFields(v87fields)) {
                String currency = orig.getString(v87CurrField);
                try {
                    // The currency string is used twice: parsed as the numeric currency code, and
                    // passed to parseFromISO87String with the legacy amount text. A non-numeric
                    // currency is reported as an ISOException that names the currency field.
                    ISOAmount amount = new ISOAmount(amountField, Integer.parseInt(currency),
                            ISOCurrency.parseFromISO87String(orig.getString(v87AmountField), currency));
                    result.set(amount);
                } catch (NumberFormatException e) {
                    throw new ISOException("invalid currency in field " + v87CurrField, e);
                }
            }
        }
    }
}
