// Stand-in for the ISO-8583 framework's Result: the failures (and notes) a transaction collected,
// each with its result code, where it was raised and why.
package org.jpos.rc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jpos.transaction.TransactionConstants;

public class Result implements Serializable {
    private final List<Entry> entries = new ArrayList<>();

    public static class Entry implements Serializable {
        private final boolean failure;
        private final IRC irc;
        private final String source;
        private final String message;

        Entry(boolean failure, IRC irc, String source, String message) {
            this.failure = failure;
            this.irc = irc;
            this.source = source;
            this.message = message;
        }
        public IRC getIrc() {
            return irc;
        }
        public String getSource() {
            return source;
        }
        public String getMessage() {
            return message;
        }
        public String toString() {
            return (irc != null ? irc.ircString() + " " : "") + message + " (" + source + ")";
        }
    }

    public synchronized Result fail(IRC irc, String source, String format, Object... args) {
        entries.add(new Entry(true, irc, source, args.length > 0 ? String.format(format, args) : format));
        return this;
    }
    public synchronized Result info(String source, String format, Object... args) {
        entries.add(new Entry(false, null, source, args.length > 0 ? String.format(format, args) : format));
        return this;
    }
    /** What a participant answers after a failure: ABORTED. */
    public int FAIL() {
        return TransactionConstants.ABORTED;
    }
    public synchronized List<Entry> failureList() {
        return entries.stream().filter(e -> e.failure).collect(Collectors.toList());
    }
    public boolean hasFailures() {
        return !failureList().isEmpty();
    }
    public Entry failure() {
        List<Entry> l = failureList();
        return l.isEmpty() ? null : l.get(0);
    }
    public synchronized String toString() {
        return entries.toString();
    }
}
