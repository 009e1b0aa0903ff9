// Stand-in for the ISO-8583 framework's ThreadPoolMBean, the management interface ISOServerMBean extends.
package org.jpos.util;

public interface ThreadPoolMBean {
}
