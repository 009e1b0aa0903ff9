// Stand-in for the host's group selector: names the groups a transaction runs next from its TXNNAME.
// A property named after the TXNNAME ("200.00"), or after a shorter prefix of it ("200"), lists the
// groups; "unknown" lists those for any other TXNNAME.
package org.jpos.transaction.participant;

import java.io.Serializable;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.transaction.Context;
import org.jpos.transaction.GroupSelector;

public class Switch implements GroupSelector, Configurable {
    private Configuration cfg;

    public void setConfiguration(Configuration cfg) {
        this.cfg = cfg;
    }
    public int prepare(long id, Serializable context) {
        return PREPARED | READONLY | NO_JOIN;
    }
    public String select(long id, Serializable context) {
        String name = ((Context) context).getString("TXNNAME", "");
        while (!name.isEmpty()) {
            String groups = cfg.get(name, null);
            if (groups != null)
                return groups;
            name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : "";
        }
        return cfg.get("unknown", "");
    }
}
