/*
 * Logs a warning with the formatted BASE1 header and its reject code whenever an incoming message
 * carries a header flagged as rejected. It never claims the message, so other listeners still
 * process it.
 */
package org.jpos.visa;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.iso.header.BASE1Header;
import org.jpos.util.Log;

public class HeaderDebugListener extends Log implements ISORequestListener
{
    public boolean process(ISOSource source,ISOMsg m) {

        try {
            if (m.getHeader() != null) {
                byte[] rawHeader = m.getHeader();
                BASE1Header base1Header = new BASE1Header(rawHeader);

                if (base1Header.isRejected()) {
                    String logMsg = String.format("Received rejected message with data: %s%n%nREJECT CODE: %s",
                            base1Header.formatHeader(), base1Header.getRejectCode());
                    warn(logMsg);
                }

            }

            // False on every path, so this logging never stops other listeners.
            return false;
        } catch (Exception e) {
            warn("echo-handler", e);
        }
        return false;
    }
}
