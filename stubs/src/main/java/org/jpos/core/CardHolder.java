// Stand-in for the ISO-8583 framework's CardHolder: the card of a message, from field 2 or track 2.
package org.jpos.core;

import org.jpos.iso.ISOMsg;

public class CardHolder {
    private String pan;

    public CardHolder(ISOMsg m) {
        pan = m.getString(2);
        String track2 = m.getString(35);
        if (pan == null && track2 != null)
            pan = track2.split("[=D]")[0];
    }
    public String getPAN() {
        return pan;
    }
}
