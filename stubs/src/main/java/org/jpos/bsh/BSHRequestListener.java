// Stand-in for the ISO-8583 framework's BeanShell request listener: runs the script its "source"
// property names for each message, with "source" (where to answer), "message" and "cfg" (this
// listener's configuration) set; the message counts as handled.
package org.jpos.bsh;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.util.Log;

import bsh.Interpreter;

public class BSHRequestListener extends Log implements ISORequestListener, Configurable {
    private Configuration cfg;

    public void setConfiguration(Configuration cfg) {
        this.cfg = cfg;
    }

    public boolean process(ISOSource source, ISOMsg m) {
        try {
            Interpreter bsh = new Interpreter();
            bsh.set("source", source);
            bsh.set("message", m);
            bsh.set("cfg", cfg);
            bsh.source(cfg.get("source"));
        } catch (Exception e) {
            warn("script " + cfg.get("source"), e);
        }
        return true;
    }
}
