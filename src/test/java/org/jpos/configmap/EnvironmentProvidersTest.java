/*
 * Checks that descriptor placeholders prefixed cm_ and sk_ resolve from the ConfigMap and the
 * Secret served by the local Kubernetes API of RunningSwitch. It also checks that both providers
 * answer null for unknown keys or an unreachable API, in which case a placeholder's default is
 * used.
 */
package org.jpos.configmap;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.jpos.RunningSwitch;
import org.jpos.core.Environment;
import org.jpos.util.NameRegistrar;
import org.junit.Test;

public class EnvironmentProvidersTest {
    @Test
    public void descriptorValuesComeFromTheConfigMapAndTheSecret() throws Exception {
        RunningSwitch.start();
        assertEquals(Integer.toString(RunningSwitch.CMF_PORT), Environment.get("${cm_cmf_port:10000}"));
        assertEquals(Integer.toString(RunningSwitch.V87_PORT), Environment.get("${sk_v87_port:10400}"));
        // The CMF server was deployed on the ConfigMap port, not on the 10000 default.
        assertEquals(RunningSwitch.CMF_PORT, ((org.jpos.iso.ISOServer) NameRegistrar.get("server.cmf")).getPort());
        assertNull(new ConfigmapEnvironmentProvider().get("unknown"));
        assertNull(new SecretEnvironmentProvider().get("unknown"));
        assertEquals("fallback", Environment.get("${cm_unknown:fallback}"));
    }

    @Test
    public void withoutTheApiProvidersAnswerNull() throws Exception {
        String master = System.getProperty("kubernetes.master");
        // Binding port 0 and closing the socket leaves a port with no listener; the finally
        // restores the master so later tests reach the API.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("kubernetes.master", "http://localhost:" + closed.getLocalPort());
        }
        try {
            assertNull(new ConfigmapEnvironmentProvider().get("cmf_port"));
            assertNull(new SecretEnvironmentProvider().get("v87_port"));
        } finally {
            if (master != null)
                System.setProperty("kubernetes.master", master);
        }
    }
}
