/*
 * Checks Ping's service check: OK with a time for a listening port or a refused connection, WARN
 * with the upper-cased host for a name that does not resolve, and a configuration error without
 * host. It also checks that the running program's monitor logs an answer for each task.
 */
package org.jpos.ee.status;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.jpos.RunningSwitch;
import org.jpos.core.ConfigurationException;
import org.jpos.junit_support.BaseTest;
import org.junit.Test;

public class PingTest extends BaseTest {
    private static String ping(String host, int port) throws Exception {
        Ping p = new Ping();
        // build belongs to BaseTest instances, so this static helper makes a throwaway instance.
        p.setConfiguration(new PingTest().build("host", host, "port", Integer.toString(port)));
        return p.checkService();
    }

    @Test
    public void answersOkForAHostThatAnswersAndWarnOtherwise() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            assertTrue(ping("localhost", s.getLocalPort()).matches("OK time=\\d+ms"));
            // Once the try block ends the socket is closed, so the next ping meets a port nothing
            // listens on.
            closed = s.getLocalPort();
        }
        assertTrue("a refused connection is an answer", ping("localhost", closed).startsWith("OK time="));
        assertTrue(ping("nowhere.invalid", 7).matches("WARN NOWHERE\\.INVALID.* time=\\d+ms"));
        try {
            new Ping().setConfiguration(build("port", "7"));
            fail("configured without host");
        } catch (ConfigurationException e) {
            assertEquals("host property has not been specified", e.getMessage());
        }
    }

    @Test
    public void monitorLogsEachTaskAnswer() throws Exception {
        RunningSwitch.start();
        String log = RunningSwitch.awaitLog("q2.log", "destination: OK time=");
        assertTrue(log.contains("cmf-station: OK time="));
        assertTrue(log.contains("destination: OK time="));
    }
}
