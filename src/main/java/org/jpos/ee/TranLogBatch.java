package org.jpos.ee;

/**
 * A TranLog that may carry a reconciliation batch: CreateTranLog creates this kind, and sets the
 * batch on reconciliations (ITC 5xx).
 */
public class TranLogBatch extends TranLog {
    private Batch batch;

    public Batch getBatch() {
        return batch;
    }
    public void setBatch(Batch batch) {
        this.batch = batch;
    }
}
