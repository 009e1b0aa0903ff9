// Stand-in for the ISO-8583 framework's LogSource: anything that logs through a Logger under a realm.
package org.jpos.util;

public interface LogSource {
    void setLogger(Logger logger, String realm);
    String getRealm();
    Logger getLogger();
}
