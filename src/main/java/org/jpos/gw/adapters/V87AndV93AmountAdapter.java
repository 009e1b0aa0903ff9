/*
 * Converts amounts between v87 pairs, one field holding the amount and another the currency, and a
 * single ISOAmount field that carries both. Each AmountConvSpec handles one such pair. toCMF and
 * fromCMF run every spec in list order over the same result message. The default specs cover
 * fields 4 and 6. The XML configuration replaces the whole list.
 */
package org.jpos.gw.adapters;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jpos.core.ConfigurationException;
import org.jpos.core.XmlConfigurable;
import org.jpos.gw.rc.FormatError;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOCurrency;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.transaction.Context;

/**
 * X87 adapter that converts amount fields between ISO8583:87 and ISO8583:93. 
 * 
 * <br/><br/>
 * 
 * Could have more than one field spec (set 4, 6, etc). For each field spec the adapter
 * converts the x87 amount and currency fields into a single amount field holding both
 * amount and currency, and back.
 *  
 * 
 */
public class V87AndV93AmountAdapter implements CMFAdapter, XmlConfigurable {

    /**
     * With the default +45 offset, these pair 4 with currency 49 and 6 with currency 51.
     */
    protected static final int[] DEFAULT_CONV_FIELDS = { 4, 6 };

    protected List<AmountConvSpec> convSpecs = new LinkedList<>();

    protected static class AmountConvSpec {
        private int v87AmountField;
        private int v87CurrField;
        private int amountField;

        public AmountConvSpec(int field) {
            this.v87AmountField = field;
            this.amountField = field;
            this.v87CurrField = field + 45;
        }

        /**
         * Only "amount-field" is required. For example, <field amount-field="5"/> reads amount 5
         * and currency 50. A missing or non-numeric attribute becomes a ConfigurationException.
         */
        public AmountConvSpec(Element e) throws org.jpos.core.ConfigurationException {
            try {
                this.amountField = Integer.parseInt(e.getAttributeValue("amount-field"));
                this.v87AmountField = Integer.parseInt(e.getAttributeValue("v87-amount-field", Integer.toString(amountField)));
                this.v87CurrField = Integer.parseInt(e.getAttributeValue("v87-curr-field", Integer.toString(v87AmountField + 45)));
            } catch (NumberFormatException ex) {
                throw new ConfigurationException(e.toString(), ex);
            }
        }

        public void toV87(ISOMsg orig, ISOMsg result) throws ISOException {
            ISOComponent f = orig.getComponent(amountField);
            // A field that is absent, or that is not an ISOAmount, is skipped without error.
            if (f instanceof ISOAmount) {
                ISOAmount a = (ISOAmount) f;
                result.set(v87AmountField, a.getAmountAsLegacyString());
                result.set(v87CurrField, a.getCurrencyCodeAsString());
            }
        }

        public void toCMF(ISOMsg orig, ISOMsg result) throws ISOException, FormatError {
            // Nothing is produced unless the currency field exists; an amount without a currency
            // stays unconverted.
            if (orig.hasField(v87CurrField)) {
                String currency = orig.getString(v87CurrField);
                // A non-numeric currency raises FormatError naming the currency field, before any
                // amount is parsed.
                try {
                    Integer.parseInt(currency);
                } catch (NumberFormatException e) {
                    throw new FormatError(Integer.toString(v87CurrField), e);
                }
                try {
                    // The amount is read with the decimals of the given currency. If the amount
                    // field is missing, an ISOAmount of zero is still created.
                    BigDecimal amount = orig.hasField(v87AmountField) ? ISOCurrency.parseFromISO87String(orig.getString(v87AmountField),
                            currency)
                            : BigDecimal.ZERO;
                    result.set(new ISOAmount(amountField, Integer.parseInt(currency), amount));
                } catch (NumberFormatException e) {
                    throw new FormatError(Integer.toString(amountField), e);
                }
            }
        }
    }

    public V87AndV93AmountAdapter() {
        this(true);
    }

    public V87AndV93AmountAdapter(boolean defaults) {
        if(defaults) {
            // Passing false leaves the list empty until setConfiguration or
            // setDeafaultConvertionSpecs fills it.
            setDeafaultConvertionSpecs();
        }
    }

    /**
     * Sets convertions spec for default fields 4 and 6
     */
    public void setDeafaultConvertionSpecs() {
        this.convSpecs = Arrays.stream(DEFAULT_CONV_FIELDS)
        .mapToObj(AmountConvSpec::new)
        .collect(Collectors.toList());
    }

    @Override
    public void setConfiguration(Element e) throws org.jpos.core.ConfigurationException {
        List<Element> amntFields = e.getChildren("field");
        // The configuration replaces the specs: the defaults when there are no <field> children and
        // exclude-defaults is not "true", else the configured fields.
        convSpecs = new LinkedList<>();
        if(amntFields.isEmpty() && !Boolean.parseBoolean(e.getAttributeValue("exclude-defaults"))) {
            setDeafaultConvertionSpecs();
        }
        // Each <field> child adds a spec in document order; a bad one aborts with
        // ConfigurationException after the list has already been reset.
        for(Element amntField : amntFields) {
            convSpecs.add(new AmountConvSpec(amntField));
        }
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context)
            throws ISOException, FormatError {
        for (AmountConvSpec convSpec : convSpecs) {
            convSpec.toCMF(orig, result);
        }
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        for (AmountConvSpec convSpec : convSpecs) {
            convSpec.toV87(orig, result);
        }
    }


}
