/*
 * Pairs a transaction log entry with two sets of batch totals, one labelled received and one
 * labelled computed, and reports whether they agree. ok() holds the only logic; the rest are
 * accessors and a ToStringBuilder dump of all four fields.
 */
package org.jpos.ee;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Batch implements Cloneable, Constants, Serializable {
    private Long id;
    private TranLog tranLog;
    private BatchCounters receivedBatchCounters;
    private BatchCounters computedBatchCounters;

    public Long getId () {
        return id;
    }
    public void setId (Long id) {
        this.id = id;
    }

    public void setTranLog (TranLog tl) {
        tranLog = tl;
    }
    public TranLog getTranLog () {
        return tranLog;
    }

    public void setReceivedBatchCounters (BatchCounters bc) {
        receivedBatchCounters = bc;
    }
    public BatchCounters getReceivedBatchCounters () {
        return receivedBatchCounters;
    }

    public void setComputedBatchCounters (BatchCounters bc) {
        computedBatchCounters = bc;
    }

    public BatchCounters getComputedBatchCounters () {
        return computedBatchCounters;
    }

    /**
     * Returns false when no computed counters are set. Otherwise it delegates to
     * BatchCounters.equals, which also returns false for a null received side because instanceof
     * fails on null.
     */
    public boolean ok() {
        return computedBatchCounters != null && computedBatchCounters.equals(receivedBatchCounters);
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .append("tranlog", getTranLog())
            .append("received", getReceivedBatchCounters())
            .append("computed", getComputedBatchCounters())
            .toString();
    }
}
