// Stand-in for the ISO-8583 framework's AbortParticipant: a participant that still takes part, through
// prepareForAbort, once the transaction is aborting.
package org.jpos.transaction;

import java.io.Serializable;

public interface AbortParticipant extends TransactionParticipant {
    int prepareForAbort(long id, Serializable context);
}
