// Stand-in for the ISO-8583 framework's Result: the failures (and notes) a transaction collected.
package org.jpos.rc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Result implements Serializable {
    private final List<Object> failures = new ArrayList<>();

    public boolean hasFailures() {
        return !failures.isEmpty();
    }
    public Object failure() {
        return failures.isEmpty() ? null : failures.get(0);
    }
    public String toString() {
        return failures.toString();
    }
}
