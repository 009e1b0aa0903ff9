/*
 * Adds a readable, writable config string to the QBean management interface.
 */
package org.jpos.q2.jetty;

import org.jpos.q2.QBeanSupportMBean;

public interface Jetty6MBean extends QBeanSupportMBean {
    public void setConfig (String cfg);
    public String getConfig ();
}
