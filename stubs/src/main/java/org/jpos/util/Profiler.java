// Stand-in for the ISO-8583 framework's Profiler: how long a transaction has been running.
package org.jpos.util;

import java.io.PrintStream;

public class Profiler implements Loggeable {
    private final long start = System.nanoTime();

    public void dump(PrintStream p, String indent) {
        p.println(indent + String.format("<profiler elapsed=\"%.1fms\"/>", (System.nanoTime() - start) / 1e6));
    }
}
