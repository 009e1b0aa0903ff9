// Stand-in for the ISO-8583 framework's ContextConstants: context key names shared by participants.
package org.jpos.transaction;

public enum ContextConstants {
    REQUEST, RESPONSE, TXNNAME, DESTINATION
}
