// Stand-in for the ISO-8583 framework's PausedTransaction: a paused transaction that can be told to
// abort when it resumes.
package org.jpos.transaction;

public class PausedTransaction {
    private volatile boolean aborted;

    public void forceAbort() {
        aborted = true;
    }
    public boolean isAborted() {
        return aborted;
    }
}
