// Stand-in for the ISO-8583 framework's QBeanSupport: a QBean base class with a name, a Log,
// its Configuration and descriptor element, and initService/startService/stopService/destroyService hooks.
package org.jpos.q2;

import org.jdom2.Element;
import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.util.Log;

public class QBeanSupport implements QBeanSupportMBean, Configurable {
    private Q2 server;
    private String name;
    private String loggerName;
    private Element persist;
    private int state = -1;
    protected Log log = new Log();
    protected Configuration cfg;

    public QBeanSupport() {
    }

    public void setServer(Q2 server) {
        this.server = server;
    }
    public Q2 getServer() {
        return server;
    }
    public QFactory getFactory() {
        return server.getFactory();
    }
    public void setName(String name) {
        this.name = name;
        if (loggerName != null)
            log = Log.getLog(loggerName, name);
    }
    public String getName() {
        return name;
    }
    public void setLogger(String loggerName) {
        this.loggerName = loggerName;
        log = Log.getLog(loggerName, name);
    }
    public String getLogger() {
        return loggerName;
    }
    public Log getLog() {
        return log;
    }
    public void setPersist(Element persist) {
        this.persist = persist;
    }
    public Element getPersist() {
        return persist;
    }
    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        this.cfg = cfg;
    }
    public Configuration getConfiguration() {
        return cfg;
    }

    /**
     * Exceptions from initService reach the caller here and leave the state at -1. jPOS's
     * QBeanSupport catches them and logs a warning instead.
     */
    public void init() throws Exception {
        if (state == -1) {
            initService();
            state = STOPPED;
        }
    }
    /**
     * When startService throws, this sets FAILED and rethrows the exception. jPOS's QBeanSupport
     * logs it as a warning and returns without throwing.
     */
    public void start() throws Exception {
        if (state == STOPPED || state == FAILED) {
            state = STARTING;
            try {
                startService();
                state = STARTED;
            } catch (Exception e) {
                state = FAILED;
                throw e;
            }
        }
    }
    public void stop() throws Exception {
        if (state == STARTED) {
            state = STOPPING;
            stopService();
            state = STOPPED;
        }
    }
    public void destroy() throws Exception {
        if (state != DESTROYED) {
            destroyService();
            state = DESTROYED;
        }
    }
    public int getState() {
        return state;
    }
    public String getStateAsString() {
        return state >= 0 ? stateString[state] : "Unknown";
    }
    /** True while the service is starting or started, so its loops keep going. */
    public boolean running() {
        return state == STARTING || state == STARTED;
    }

    protected void initService() throws Exception {
    }
    protected void startService() throws Exception {
    }
    protected void stopService() throws Exception {
    }
    protected void destroyService() throws Exception {
    }
}
