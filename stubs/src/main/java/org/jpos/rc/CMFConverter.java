// Stand-in for the ISO-8583 framework's CMFConverter: a CMF result code string back to its CMF code,
// or null when it names none.
package org.jpos.rc;

public class CMFConverter {
    public IRC convert(RC rc) {
        return CMF.fromIsoString(rc.rc());
    }
}
