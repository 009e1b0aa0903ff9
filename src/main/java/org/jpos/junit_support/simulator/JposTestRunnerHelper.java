/*
 * Runs jPOS simulator test cases under JUnit. buildData starts Q2 unless the space shows the
 * simulator already started, and looks up a ModularTestRunner under testRunnerName in
 * NameRegistrar. It then re-initialises that runner and returns its suite. runTestCase executes
 * one case with a JunitSingleTestCaseRunner built from that runner, so buildData must be called
 * first. closeQ2 stops Q2 only if this helper started it.
 */
package org.jpos.junit_support.simulator;

import java.util.List;

import org.jpos.q2.Q2;
import org.jpos.simulator.TestCase;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.Log;
import org.jpos.util.LogEvent;
import org.jpos.util.NameRegistrar;
import org.junit.Assert;

public class JposTestRunnerHelper {

    private Q2 q2;
    private Space<Object, Object> sp;
    private LogEvent evt;
    private ModularTestRunner testRunner;
    private final String testRunnerName;

    public JposTestRunnerHelper(final String testRunnerName) {
        this.testRunnerName = testRunnerName;
    }

    @SuppressWarnings("unchecked")
    public List<TestCase> buildData() throws Exception {
        startQ2();

        testRunner = (ModularTestRunner) NameRegistrar.get(testRunnerName);

        // re-initialize the components before building the suite
        testRunner.initComponents();

        return testRunner.initSuite();
    }

    @SuppressWarnings("unchecked")
    public void startQ2() {
        sp = SpaceFactory.getSpace();
        // Set before Q2 starts so the deployed simulator does not run its suite by itself.
        System.setProperty("sim-start-automatically", "false");
        // rdp does not block; a missing SIM:STARTED entry means no simulator is running yet, so Q2
        // is started here and q2 stays null otherwise.
        if (sp.rdp ("SIM:STARTED") == null) {
            System.setProperty ("user.name", "admin");
            q2 = new Q2();
            q2.start ();
        }

        // Waits up to 10 seconds for the Q2 started here to finish deploying.
        Assert.assertTrue(q2 == null || q2.ready(10000L));

        evt = Log.getLog("Q2", "test").createLogEvent ("results");
    }

    public void runTestCase(TestCase jposTestCase) throws Exception {
        Assert.assertNotNull("Invalid test case (file not found?)", jposTestCase.getRequest());

        JunitSingleTestCaseRunner runner = new JunitSingleTestCaseRunner(testRunner.bsh, testRunner.mux, testRunner.getLog(), testRunner.packager);

        LogEvent errLog = testRunner.getLog().createLogEvent ("error");
        // A false result from execute fails the test; assertion failures inside the runner fail it
        // earlier.
        Assert.assertTrue(runner.execute(1, jposTestCase, errLog, evt));
    }

    public void closeQ2() {
        if (q2 != null)
            q2.stop();
    }

}
