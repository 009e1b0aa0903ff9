/*
 * initService reads settings from the persist element and builds one channel to fail early on a
 * bad definition; startService then runs max-connections sender daemons and one watcher daemon,
 * all stopping once running() is false. Each send and probe builds its own channel; they share
 * only the space, where online() keeps the ready entry in step with connect results.
 */
package org.jpos.jpts.channel;

import java.io.PrintStream;
import java.util.Date;

import org.jdom2.Element;
import org.jpos.core.Environment;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOMsg;
import org.jpos.q2.QBeanSupport;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.Loggeable;
import org.jpos.util.NameRegistrar;

/**
 * A channel adaptor that opens a connection per message: it takes each request from its
 * <tt>in</tt> queue, connects its <tt>channel</tt> to the destination, sends the request, puts the
 * reply on its <tt>out</tt> queue and disconnects. Up to <tt>max-connections</tt> messages are on
 * their way at once. While the destination accepts connections (checked every
 * <tt>reconnect-delay</tt> ms) "&lt;name&gt;.ready" holds, in space "", the time it came online.
 * Registered under its name.
 */
public class OneShotChannelAdaptorMK2 extends QBeanSupport implements Loggeable {
    private Space<String, Object> sp;
    private String in;
    private String out;
    private String ready;
    private int maxConnections;
    private long reconnectDelay;

    protected void initService() throws Exception {
        sp = SpaceFactory.getSpace("");
        in = text("in");
        out = text("out");
        ready = getName() + ".ready";
        maxConnections = Integer.parseInt(text("max-connections"));
        reconnectDelay = Long.parseLong(text("reconnect-delay"));
        // The channel is discarded; this only checks the channel element before any message
        // arrives.
        newChannel();
        NameRegistrar.register(getName(), this);
    }

    private String text(String child) {
        return Environment.get(getPersist().getChildTextTrim(child));
    }

    private BaseChannel newChannel() throws Exception {
        return getFactory().newChannel(getPersist().getChild("channel"));
    }

    protected void startService() {
        // At most maxConnections requests are in flight; zero leaves in unread.
        for (int i = 0; i < maxConnections; i++)
            start(this::sender, getName() + "-" + i);
        start(this::watch, getName() + "-ready");
    }

    private void start(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void sender() {
        while (running()) {
            // The one-second timeout lets the loop recheck running(); entries that aren't ISOMsg
            // are taken and dropped.
            Object o = sp.in(in, 1000L);
            if (o instanceof ISOMsg)
                send((ISOMsg) o);
        }
    }

    private void send(ISOMsg m) {
        BaseChannel channel = null;
        try {
            channel = newChannel();
            channel.connect();
            online(true);
            channel.send(m);
            // The reply reaches out only after a successful receive; a failed request is not put
            // back on in.
            sp.out(out, channel.receive());
        } catch (Exception e) {
            // A failure while still connected keeps the ready entry; only a failed build or
            // connect, or a channel left closed, marks it offline.
            if (channel == null || !channel.isConnected())
                online(false);
            log.warn("send to " + (channel != null ? channel.getHost() + ":" + channel.getPort() : getName()), e);
        } finally {
            disconnect(channel);
        }
    }

    /** Checks that the destination accepts connections, every reconnect-delay ms. */
    private void watch() {
        while (running()) {
            BaseChannel channel = null;
            try {
                channel = newChannel();
                // Probes log nothing, so a down destination does not log on every attempt.
                channel.setLogger(null, null);
                channel.connect();
                online(true);
            } catch (Exception e) {
                online(false);
            } finally {
                disconnect(channel);
            }
            try {
                // Sleeps after every probe; an interrupt ends the watcher.
                Thread.sleep(reconnectDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void online(boolean up) {
        // inp removes and tests in one call, so only the first failure after being online logs;
        // rdp keeps the first online time when later connects succeed.
        if (!up && sp.inp(ready) != null)
            log.warn(getName() + " is offline");
        else if (up && sp.rdp(ready) == null)
            sp.put(ready, new Date());
    }

    private static void disconnect(BaseChannel channel) {
        try {
            if (channel != null)
                channel.disconnect();
        } catch (Exception ignored) {
        }
    }

    public void dump(PrintStream p, String indent) {
        p.println(indent + "<channel-adaptor name=\"" + getName() + "\" in=\"" + in + "\" out=\"" + out
            + "\" online-since=\"" + sp.rdp(ready) + "\"/>");
    }

    protected void stopService() {
        // Clears the ready entry so a stopped adaptor does not look online.
        sp.inp(ready);
    }

    protected void destroyService() {
        NameRegistrar.unregister(getName());
    }
}
