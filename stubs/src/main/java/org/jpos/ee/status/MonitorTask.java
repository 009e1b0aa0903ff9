// Stand-in for the enterprise add-on's MonitorTask: a status check answering a one-line text.
package org.jpos.ee.status;

public interface MonitorTask {
    String checkService();
}
