// Stand-in for the ISO-8583 framework's store-and-forward QBean: keeps what it is given in its space
// queue and sends each message through the mux named by "mux" until that mux answers it, waiting
// "retry" ms between attempts. Found by name with getSAF.
package org.jpos.saf;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.MUX;
import org.jpos.q2.QBeanSupport;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.NameRegistrar;

public class SAF extends QBeanSupport {
    private Space<String, Object> sp;

    public static SAF getSAF(String name) throws NameRegistrar.NotFoundException {
        return NameRegistrar.get(name);
    }

    protected void initService() {
        sp = SpaceFactory.getSpace(cfg.get("space", ""));
    }

    public void send(ISOMsg m) {
        sp.out(getName(), m);
        log.info("stored for " + cfg.get("mux"), m);
    }

    protected void startService() {
        Thread t = new Thread(this::forward, getName());
        t.setDaemon(true);
        t.start();
    }

    private void forward() {
        long retry = cfg.getLong("retry", 10000L);
        while (running()) {
            ISOMsg m = (ISOMsg) sp.rd(getName(), 1000L);
            if (m == null)
                continue;
            try {
                MUX mux = NameRegistrar.get("mux." + cfg.get("mux"));
                ISOMsg r = mux.isConnected() ? mux.request(m, cfg.getLong("timeout", 30000L)) : null;
                if (r != null) {
                    sp.inp(getName());
                    log.info("delivered", r);
                    continue;
                }
            } catch (Exception e) {
                log.warn("forward", e);
            }
            try {
                Thread.sleep(retry);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
