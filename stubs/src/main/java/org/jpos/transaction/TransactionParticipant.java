// Stand-in for the ISO-8583 framework's TransactionParticipant: one step of a transaction; prepare
// answers a set of flags, and the joined participants get commit or abort afterwards.
package org.jpos.transaction;

import java.io.Serializable;

public interface TransactionParticipant extends TransactionConstants {
    int prepare(long id, Serializable context);
    default void commit(long id, Serializable context) {
    }
    default void abort(long id, Serializable context) {
    }
}
