/*
 * Answers 0800 messages in place by setting the response MTI and field 39 to 00, then sending them
 * back through the source.
 */
package org.jpos.visa;

import org.jpos.util.Log;

public class EchoHandler extends Log implements org.jpos.iso.ISORequestListener {
    
    public boolean process(org.jpos.iso.ISOSource source,org.jpos.iso.ISOMsg m) {
        try {
            if (!"0800".equals (m.getMTI()))
                return false;
            m.setResponseMTI();
            m.set(39, "00");
            source.send(m);
            return true;
        } catch (Exception e) {
            warn("echo-handler", e);
        }
        // Returning false marks the message as not handled.
        return false;       
    }

}
