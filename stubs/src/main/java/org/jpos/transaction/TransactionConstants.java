// Stand-in for the ISO-8583 framework's TransactionConstants: the flags a participant's prepare answers.
package org.jpos.transaction;

public interface TransactionConstants {
    int ABORTED = 0;
    int PREPARED = 1;
    int RETRY = 2;
    int PAUSE = 4;
    int NO_JOIN = 0x40;
    int READONLY = 0x80;
}
