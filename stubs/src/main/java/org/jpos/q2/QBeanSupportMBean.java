// Stand-in for the ISO-8583 framework's QBeanSupportMBean: the management view of a QBeanSupport.
package org.jpos.q2;

public interface QBeanSupportMBean extends QBean {
    String getName();
    String getLogger();
}
