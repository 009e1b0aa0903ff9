/*
 * Checks that the switch's mux can be used from another JVM over RMI. The test starts the switch
 * and waits for the log line showing the mux is bound. It then runs this class's main in a child
 * JVM with the same Java and classpath and checks the child's exit code and output.
 */
package org.jpos.q2.iso;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import org.jpos.RunningSwitch;
import org.jpos.iso.ISOAmount;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOMsg;
import org.junit.Test;

public class QMUXProxyTest {
    /** Run in another process: asks the program's mux to the core, over RMI, for a 2100. */
    public static void main(String[] args) throws Exception {
        RemoteQMUX mux = (RemoteQMUX) java.rmi.Naming.lookup("//localhost:1099/jpts");
        ISOMsg m = new ISOMsg();
        m.set(0, "2100");
        m.set(2, "4111111111111111");
        m.set(3, "003000");
        m.set(new ISOAmount(4, 840, new BigDecimal("12.00")));
        m.set(7, ISODate.getDateTime(new Date()));
        m.set(11, "000000009901");
        m.set(41, "TERM0001");
        m.set(42, "MERCHANT0000001");
        // Waits up to 15000 ms for the response.
        ISOMsg r = mux.request(m, 15000);
        System.out.println("connected=" + mux.isConnected() + " mti=" + r.getMTI() + " rc=" + r.getString(39));
    }

    @Test
    public void anotherProcessUsesTheMuxOverRmi() throws Exception {
        RunningSwitch.start();
        RunningSwitch.awaitLog("q2.log", "bound as jpts");
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), QMUXProxyTest.class.getName()).redirectErrorStream(true).start();
        // The output is read fully before waitFor, draining the pipe so the child cannot stall on
        // a full buffer; stderr is merged into it.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        // The output is also the assertion message, so a failure shows what the child printed.
        assertTrue(out, out.contains("connected=true mti=2110 rc=0000"));
    }
}
