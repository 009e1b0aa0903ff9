// Stand-in for the ISO-8583 framework's IRC: an internal result code.
package org.jpos.rc;

public interface IRC {
    int irc();
    boolean success();
    default String ircString() {
        return String.format("%04d", irc());
    }
    default boolean inhibit() {
        return false;
    }
}
