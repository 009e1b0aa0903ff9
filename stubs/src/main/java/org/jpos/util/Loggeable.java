// Stand-in for the ISO-8583 framework's Loggeable: an object that writes itself into a log event.
package org.jpos.util;

import java.io.PrintStream;

public interface Loggeable {
    void dump(PrintStream p, String indent);
}
