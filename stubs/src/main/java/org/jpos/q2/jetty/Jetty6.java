// Stand-in for the ISO-8583 framework's Jetty 6 QBean: a Jetty 6 server built from the Jetty XML
// configuration file its "config" names.
package org.jpos.q2.jetty;

import java.io.File;

import org.jpos.q2.QBeanSupport;
import org.mortbay.jetty.Server;
import org.mortbay.xml.XmlConfiguration;

public class Jetty6 extends QBeanSupport implements Jetty6MBean {
    private String config;
    private Server server;

    public void setConfig(String config) {
        this.config = config;
    }
    public String getConfig() {
        return config;
    }

    protected void initService() throws Exception {
        if (config == null)
            config = cfg.get("config");
        server = new Server();
        new XmlConfiguration(new File(config).toURI().toURL()).configure(server);
    }
    protected void startService() throws Exception {
        server.start();
        log.info("web server started, " + config);
    }
    protected void stopService() throws Exception {
        server.stop();
    }
}
