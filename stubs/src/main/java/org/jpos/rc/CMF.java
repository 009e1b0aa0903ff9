// Stand-in for the ISO-8583 framework's CMF result codes, with the codes the switch answers:
// 0002 partial approval, 1804 invalid transaction, 9100 internal error, 9101 host unreachable,
// 9102 crypto error, 9999 system error.
package org.jpos.rc;

public enum CMF implements IRC {
    APPROVED_PARTIAL(2, true),
    INVALID_TRANSACTION(1804),
    INTERNAL_ERROR(9100),
    HOST_UNREACHABLE(9101),
    CRYPTO_ERROR(9102),
    SYSTEM_ERROR(9999);

    private final int irc;
    private final boolean success;

    CMF(int irc) {
        this(irc, false);
    }
    CMF(int irc, boolean success) {
        this.irc = irc;
        this.success = success;
    }
    public int irc() {
        return irc;
    }
    public boolean success() {
        return success;
    }

    /** The CMF code with this number, or null. */
    public static IRC valueOf(int irc) {
        for (CMF c : values())
            if (c.irc == irc)
                return c;
        return null;
    }
    /** The CMF code of a four-digit string such as "9999", or null. */
    public static IRC fromIsoString(String s) {
        try {
            return s != null ? valueOf(Integer.parseInt(s)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
