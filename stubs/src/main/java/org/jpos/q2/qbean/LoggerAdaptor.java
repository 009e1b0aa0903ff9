// Stand-in for the ISO-8583 framework's logger QBean: configures the shared Logger of its name
// (a "file" property adds a log file beside standard output).
package org.jpos.q2.qbean;

import org.jpos.q2.QBeanSupport;
import org.jpos.util.Logger;

public class LoggerAdaptor extends QBeanSupport {
    protected void initService() throws Exception {
        Logger.getLogger(getName()).setConfiguration(cfg);
    }
}
