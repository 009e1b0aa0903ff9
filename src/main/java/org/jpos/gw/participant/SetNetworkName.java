/*
 * Stamps a configured network name into one field of an ISOMsg held in the Context.
 * setConfiguration reads the required name, the optional Context key (default the REQUEST
 * constant's name) and the field path (default 113.25). doPrepare fetches the message through
 * getISOMsg and writes the value from getNetworkName; subclasses can override both hooks.
 */
package org.jpos.gw.participant;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.transaction.Context;
import org.jpos.transaction.ContextConstants;
import org.jpos.transaction.TxnSupport;

public class SetNetworkName extends TxnSupport implements Configurable {
    protected String name;
    protected String isomsg = ContextConstants.REQUEST.name();
    protected String networkField = "113.25";

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        super.setConfiguration(cfg);
        name = cfg.get("name", null);
        if (name == null) {
            throw new ConfigurationException("missing name property");
        }
        isomsg = cfg.get("isomsg", isomsg);
        networkField = cfg.get("network-field", networkField);
    }

    @Override
    protected int doPrepare(long id, Context ctx) throws Exception {
        ISOMsg msg = getISOMsg(ctx);
        assertNotNull (msg, CMF.INTERNAL_ERROR.irc(), "missing ISOMsg in Context under " + isomsg);
        msg.set(networkField, getNetworkName(ctx, msg));
        // NO_JOIN because all the work is done in prepare, so commit and abort are not called for
        // this participant.
        return PREPARED | NO_JOIN;
    }

    /**
     * Ignores both arguments and returns the configured name; subclasses can derive the name from
     * the context or message instead.
     */
    protected String getNetworkName(Context context, ISOMsg msg) {
        return name;
    }
    protected ISOMsg getISOMsg(Context context) {
        return (ISOMsg) context.get(isomsg);
    }
}
