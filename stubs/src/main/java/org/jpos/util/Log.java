// Stand-in for the ISO-8583 framework's Log: a LogSource with one-line helpers per log level.
package org.jpos.util;

public class Log implements LogSource {
    protected Logger logger;
    protected String realm;

    public Log() {
    }
    public Log(Logger logger, String realm) {
        setLogger(logger, realm);
    }
    public static Log getLog(String logName, String realm) {
        return new Log(Logger.getLogger(logName), realm);
    }

    public void setLogger(Logger logger, String realm) {
        this.logger = logger;
        this.realm = realm;
    }
    public String getRealm() {
        return realm;
    }
    public Logger getLogger() {
        return logger;
    }
    public LogEvent createLogEvent(String level) {
        return new LogEvent(this, level);
    }

    /** Logs an event tagged level with the messages (nothing without a logger). */
    protected void log(String level, Object... msgs) {
        if (logger == null)
            return;
        LogEvent evt = createLogEvent(level);
        for (Object m : msgs)
            evt.addMessage(m);
        Logger.log(evt);
    }
    /**
     * Only trace, info, warn and error helpers exist in this stub, whereas the framework's Log
     * also offers debug and fatal.
     */
    public void trace(Object detail) { log("trace", detail); }
    public void info(Object detail) { log("info", detail); }
    public void info(Object detail, Object obj) { log("info", detail, obj); }
    public void warn(Object detail) { log("warn", detail); }
    public void warn(Object detail, Object obj) { log("warn", detail, obj); }
    public void error(Object detail) { log("error", detail); }
    public void error(Object detail, Object obj) { log("error", detail, obj); }
}
