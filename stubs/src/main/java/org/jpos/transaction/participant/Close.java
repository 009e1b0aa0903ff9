// Stand-in for the host's closing participant: commits and closes the transaction's DB (the one
// TxnSupport.getDB opened) whether the transaction committed or aborted, so aborted transactions
// keep their TranLog too.
package org.jpos.transaction.participant;

import java.io.Serializable;

import org.jpos.ee.DB;
import org.jpos.transaction.AbortParticipant;
import org.jpos.transaction.Context;

public class Close implements AbortParticipant {
    public int prepare(long id, Serializable context) {
        return PREPARED | READONLY;
    }
    public int prepareForAbort(long id, Serializable context) {
        return PREPARED | READONLY;
    }
    public void commit(long id, Serializable context) {
        close((Context) context);
    }
    public void abort(long id, Serializable context) {
        close((Context) context);
    }
    private void close(Context ctx) {
        DB db = ctx.remove("DB");
        if (db != null) {
            try {
                db.commit();
            } finally {
                db.close();
            }
        }
    }
}
