package org.jpos.ee;

import java.io.Serializable;

import org.jpos.iso.ISOMsg;

/**
 * The card acceptor of a transaction: name, city, region and country, subfields 2, 4, 5 and 7 of
 * the CMF request's field 43.
 */
public class CardAcceptor implements Serializable {
    private static final int[] SUBFIELDS = { 2, 4, 5, 7 };
    private String name;
    private String city;
    private String region;
    private String country;

    protected CardAcceptor() {
    }

    public CardAcceptor(ISOMsg m) {
        if (m.getComponent(43) instanceof ISOMsg) {
            ISOMsg f43 = (ISOMsg) m.getComponent(43);
            name = f43.getString(2);
            city = f43.getString(4);
            region = f43.getString(5);
            country = f43.getString(7);
        }
    }

    public boolean isEmpty() {
        return name == null && city == null && region == null && country == null;
    }

    /** Field 43 again, with the subfields this card acceptor has. */
    public ISOMsg toISOMsg() {
        ISOMsg f43 = new ISOMsg(43);
        String[] values = { name, city, region, country };
        for (int i = 0; i < SUBFIELDS.length; i++)
            f43.set(SUBFIELDS[i], values[i]);
        return f43;
    }
}
