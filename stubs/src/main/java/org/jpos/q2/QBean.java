// Stand-in for the ISO-8583 framework's QBean: the life cycle of a service deployed by Q2.
package org.jpos.q2;

public interface QBean {
    int STOPPED = 0;
    int STOPPING = 1;
    int STARTING = 2;
    int STARTED = 3;
    int FAILED = 4;
    int DESTROYED = 5;
    String[] stateString = { "Stopped", "Stopping", "Starting", "Started", "Failed", "Destroyed" };

    void init() throws Exception;
    void start() throws Exception;
    void stop() throws Exception;
    void destroy() throws Exception;
    int getState();
    String getStateAsString();
}
