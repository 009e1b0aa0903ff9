package org.jpos;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import io.fabric8.kubernetes.api.model.ConfigMapBuilder;
import io.fabric8.kubernetes.api.model.SecretBuilder;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;

import org.jpos.core.SimpleConfiguration;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.channel.XMLChannel;
import org.jpos.iso.packager.XMLPackager;
import org.jpos.q2.Q2;

/**
 * The program as bin/q2 starts it (descriptors of src/dist/deploy, src/dist as working directory),
 * started once for all the tests of a run, with the logs of earlier runs removed.
 */
public class RunningSwitch {
    /** The CMF station's port, from the ConfigMap (cm_cmf_port). */
    public static final int CMF_PORT = 10010;
    /** The V87 station's port, from the Secret (sk_v87_port). */
    public static final int V87_PORT = 10410;
    private static Q2 q2;

    public static synchronized Q2 start() {
        if (q2 == null) {
            for (String log : new String[] { "q2.log", "alerts.log" })
                Paths.get("log", log).toFile().delete();
            kubernetes();
            q2 = new Q2("deploy");
            q2.start();
            q2.ready(60000L);
        }
        return q2;
    }

    /**
     * A local Kubernetes API holding the program's ConfigMap (a flat YAML map) and Secret (base64 of a
     * flat JSON map); the client finds it through its own system properties.
     */
    private static void kubernetes() {
        KubernetesMockServer api = new KubernetesMockServer(false);
        api.init();
        api.expect().get().withPath("/api/v1/namespaces/default/configmaps/jpts-configmap")
            .andReturn(200, new ConfigMapBuilder().withNewMetadata().withName("jpts-configmap").endMetadata()
                .addToData("jpts-configmap.yaml", "cmf_port: \"" + CMF_PORT + "\"\n").build()).always();
        api.expect().get().withPath("/api/v1/namespaces/default/secrets/key-db-jpts")
            .andReturn(200, new SecretBuilder().withNewMetadata().withName("key-db-jpts").endMetadata()
                .addToData("configBD", Base64.getEncoder().encodeToString(("{\"v87_port\": \"" + V87_PORT + "\"}").getBytes()))
                .build()).always();
        System.setProperty("kubernetes.master", api.url("/"));
        System.setProperty("kubernetes.auth.tryKubeConfig", "false");
        System.setProperty("kubernetes.trust.certificates", "true");
    }

    /** Waits up to five seconds for text in the program's log file (one not written yet is empty) and returns the log. */
    public static String awaitLog(String file, String text) throws Exception {
        Path path = Paths.get("log", file);
        String log = "";
        for (int i = 0; i < 50 && !log.contains(text); i++, Thread.sleep(100))
            log = Files.exists(path) ? new String(Files.readAllBytes(path)) : "";
        return log;
    }

    /** Sends m to the CMF station without waiting for a reply. */
    public static void send(ISOMsg m) throws IOException, ISOException {
        start();
        XMLChannel channel = new XMLChannel("localhost", CMF_PORT, new XMLPackager());
        channel.connect();
        channel.send(m);
        channel.disconnect();
    }

    /** Sends m to the CMF station and returns its reply. */
    public static ISOMsg request(ISOMsg m) throws IOException, ISOException {
        return request(CMF_PORT, m);
    }

    /** Sends m to the station on port and returns its reply. */
    public static ISOMsg request(int port, ISOMsg m) throws IOException, ISOException {
        start();
        XMLChannel channel = new XMLChannel("localhost", port, new XMLPackager());
        SimpleConfiguration cfg = new SimpleConfiguration();
        cfg.put("timeout", "30000"); // a request left unanswered fails the test
        channel.setConfiguration(cfg);
        channel.connect();
        try {
            channel.send(m);
            return channel.receive();
        } finally {
            channel.disconnect();
        }
    }
}
