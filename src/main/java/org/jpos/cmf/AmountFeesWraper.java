/*
 * Reads field 46 into AmountFee entries by splitting on ";" and then ",", and writes them back
 * joined through AmountFee.toString.
 */
package org.jpos.cmf;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * The fees of a message (field 46): "type,fee,settlement fee,rate" for each, separated by ";".
 */
public class AmountFeesWraper extends ArrayList<AmountFee> {
    public AmountFeesWraper() {
    }

    public AmountFeesWraper(String s) {
        // Empty input still yields one piece, which has no f[1] and so throws.
        for (String fee : s.split(";")) {
            String[] f = fee.split(",");
            add(new AmountFee(FeeType.valueOf(f[0]), CMFAmount.parse(f[1]), CMFAmount.parse(f[2]), new BigDecimal(f[3])));
        }
    }

    public String serialize() {
        return stream().map(AmountFee::toString).collect(Collectors.joining(";"));
    }
}
