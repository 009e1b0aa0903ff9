// Stand-in for the ISO-8583 framework's IRCConverter: internal result codes to a network's codes.
package org.jpos.rc;

public interface IRCConverter {
    RC convert(IRC irc);
}
