// Stand-in for the ISO-8583 framework's IFE_CHAR: a fixed-length EBCDIC field, right-padded with
// spaces.
package org.jpos.iso;

import java.nio.charset.Charset;

public class IFE_CHAR extends IF_CHAR {
    static final Charset EBCDIC = Charset.forName("Cp1047");

    public IFE_CHAR() {
    }
    public IFE_CHAR(int len, String description) {
        super(len, description);
    }
    protected Charset charset() {
        return EBCDIC;
    }
}
