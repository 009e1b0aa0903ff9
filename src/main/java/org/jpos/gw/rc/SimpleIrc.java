package org.jpos.gw.rc;

import org.jpos.rc.IRC;

/**
 * A result code known only by its number; codes below 1000 are approvals.
 */
public class SimpleIrc implements IRC {
    private final int irc;

    public SimpleIrc(int irc) {
        this.irc = irc;
    }
    public int irc() {
        return irc;
    }
    public boolean success() {
        return irc < 1000;
    }
    public String toString() {
        return ircString();
    }
}
