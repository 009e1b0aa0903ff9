package org.jpos.iso;

import org.jpos.util.ThreadPoolMBean;

/**
 * @see ISOServer
 *
 * @jmx:mbean name="jpos:type=Server,name=Server"
 *         description="ISOServer"
 *         extends="org.jpos.util.ThreadPoolMBean"
 */

public interface ISOServerMBean extends ThreadPoolMBean {

    /**
     * @jmx:managed-attribute description="port"
     */
    public int getPort();


    /**
     * Reset counters command
     * @jmx:managed-operation description="Reset counters"
     */
    public void resetCounters();

    /**
     * @jmx:managed-attribute description="Number of active connections"
     */

    public int getConnectionCount();
    /**
     * @jmx:managed-attribute description="Names of registered ISO Channels"
     */
    public String getISOChannelNames();
    /**
     * @jmx:managed-operation description="returns counters as String"
     */
    public String getCountersAsString(String delimiter);
}
