// Stand-in for the ISO-8583 framework's Profiler: elapsed time per checkpoint of a transaction.
package org.jpos.util;

import java.io.PrintStream;

public class Profiler implements Loggeable {
    private final long start = System.nanoTime();
    private long last = start;
    private final StringBuilder events = new StringBuilder();

    public synchronized void checkPoint(String detail) {
        long now = System.nanoTime();
        events.append(String.format("%s [%.1f/%.1f]%n", detail, (now - last) / 1e6, (now - start) / 1e6));
        last = now;
    }
    public void dump(PrintStream p, String indent) {
        p.println(indent + "<profiler>");
        for (String line : events.toString().split("\n"))
            if (!line.isEmpty())
                p.println(indent + "  " + line);
        p.println(indent + "</profiler>");
    }
}
