// Stand-in for the company library's HealthHelper.
package com.prisma.prepaidcard;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.prisma.prepaidcard.enums.Status;
import org.jpos.q2.QBean;
import org.jpos.util.Loggeable;

public class HealthHelper {
    private HealthHelper() {
    }
    /** A started QBean is UP; any other state is DOWN. */
    public static Status mapFromQBean(int state) {
        return state == QBean.STARTED ? Status.UP : Status.DOWN;
    }
    public static String dumpLoggeable(Loggeable l) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        l.dump(new PrintStream(out), "");
        return out.toString().trim();
    }
}
