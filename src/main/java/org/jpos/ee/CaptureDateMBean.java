package org.jpos.ee;

import java.util.Date;

import org.jpos.q2.QBeanSupportMBean;

/**
 * Management view of the capture date QBean.
 */
public interface CaptureDateMBean extends QBeanSupportMBean {
    Date getCaptureDate();
}
