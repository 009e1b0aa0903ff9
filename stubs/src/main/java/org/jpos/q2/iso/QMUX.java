// Stand-in for the ISO-8583 framework's QMUX: puts requests on its <out> queue and matches the
// messages of its <in> queue to them by the <key> fields (default 41 and 11, trailing spaces aside);
// a message that answers no request goes to its <request-listener>s, with the mux as the source to
// answer through. It is connected while running, or, with <ready> names, while one of them is in the
// space. Registered as "mux.<name>".
package org.jpos.q2.iso;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jpos.core.Environment;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOSource;
import org.jpos.iso.ISOResponseListener;
import org.jpos.iso.MUX;
import org.jpos.q2.QBeanSupport;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.Loggeable;
import org.jpos.util.NameRegistrar;

public class QMUX extends QBeanSupport implements MUX, ISOSource, Loggeable {
    private Space<String, Object> sp;
    private String in;
    private String out;
    private String[] ready = new String[0];
    private String[] key = { "41", "11" };
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final List<ISORequestListener> listeners = new ArrayList<>();
    private final Timer timer = new Timer(true);
    private final AtomicLong tx = new AtomicLong();
    private final AtomicLong rx = new AtomicLong();
    private final AtomicLong unhandled = new AtomicLong();

    private static class Pending {
        ISOMsg response;
        ISOResponseListener listener;
        Object handBack;
    }

    protected void initService() throws Exception {
        for (Element e : getPersist().getChildren("request-listener")) {
            ISORequestListener l = (ISORequestListener) getFactory().instantiate(getServer(), e);
            getFactory().setLogger(l, e);
            getFactory().setConfiguration(l, e);
            listeners.add(l);
        }
        sp = SpaceFactory.getSpace(text("space", ""));
        in = text("in", null);
        out = text("out", null);
        if (!text("ready", "").isEmpty())
            ready = text("ready", "").split("\\s+");
        if (!text("key", "").isEmpty())
            key = text("key", "").split("[\\s,]+");
        NameRegistrar.register("mux." + getName(), this);
    }

    private String text(String child, String def) {
        String s = getPersist().getChildTextTrim(child);
        return s != null ? Environment.get(s) : def;
    }

    protected void startService() {
        Thread t = new Thread(() -> {
            while (running()) {
                Object o = sp.in(in, 1000L);
                if (o instanceof ISOMsg)
                    received((ISOMsg) o);
            }
        }, "mux." + getName());
        t.setDaemon(true);
        t.start();
    }

    protected void destroyService() {
        timer.cancel();
        NameRegistrar.unregister("mux." + getName());
    }

    private void received(ISOMsg m) {
        Pending p = pending.remove(key(m));
        if (p == null) {
            for (ISORequestListener l : listeners)
                if (l.process(this, m))
                    return;
            unhandled.incrementAndGet();
            log.warn("unhandled response", m);
            return;
        }
        rx.incrementAndGet();
        if (p.listener != null) {
            p.listener.responseReceived(m, p.handBack);
        } else {
            synchronized (p) {
                p.response = m;
                p.notifyAll();
            }
        }
    }

    public ISOMsg request(ISOMsg m, long timeout) {
        String k = key(m);
        Pending p = new Pending();
        // A second request with the same key replaces the first one's entry here, so the first
        // caller waits out its timeout and gets null; jPOS's QMUX throws an ISOException on a
        // duplicate key instead.
        pending.put(k, p);
        sp.out(out, m, timeout);
        tx.incrementAndGet();
        long end = System.currentTimeMillis() + timeout;
        synchronized (p) {
            try {
                for (long left = timeout; p.response == null && left > 0; left = end - System.currentTimeMillis())
                    p.wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        pending.remove(k, p);
        return p.response;
    }

    public void request(ISOMsg m, long timeout, ISOResponseListener r, Object handBack) {
        String k = key(m);
        Pending p = new Pending();
        p.listener = r;
        p.handBack = handBack;
        pending.put(k, p);
        timer.schedule(new TimerTask() {
            public void run() {
                if (pending.remove(k, p))
                    r.expired(handBack);
            }
        }, timeout);
        sp.out(out, m, timeout);
        tx.incrementAndGet();
    }

    /** Sends m out, as a message that answers nothing of ours. */
    public void send(ISOMsg m) {
        sp.out(out, m);
    }

    public boolean isConnected() {
        if (!running())
            return false;
        for (String r : ready)
            if (sp.rdp(r) != null)
                return true;
        return ready.length == 0;
    }

    public String[] getReadyIndicatorNames() {
        return ready;
    }

    private String key(ISOMsg m) {
        // The key here is only the trimmed key fields, with "null" for a missing one, such as
        // "29110001|000123|"; jPOS's QMUX also puts the out queue and the mapped MTI into its key.
        StringBuilder sb = new StringBuilder();
        for (String f : key)
            sb.append(m.hasField(f) ? m.getString(f).trim() : null).append('|');
        return sb.toString();
    }

    public void dump(PrintStream p, String indent) {
        p.println(indent + "<qmux name=\"" + getName() + "\" in=\"" + in + "\" out=\"" + out + "\" connected=\""
            + isConnected() + "\" tx=\"" + tx + "\" rx=\"" + rx + "\" pending=\"" + pending.size()
            + "\" unhandled=\"" + unhandled + "\"/>");
    }
}
