// Stand-in for the ISO-8583 framework's GroupSelector: a participant that names, after its prepare,
// the groups of participants that run next.
package org.jpos.transaction;

import java.io.Serializable;

public interface GroupSelector extends TransactionParticipant {
    String select(long id, Serializable context);
}
