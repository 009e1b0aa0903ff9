// Stand-in for the ISO-8583 framework's ISOServer: accepts connections on a port, gives each a clone
// of its channel, and hands every message received to the request listeners until one handles it.
package org.jpos.iso;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jpos.util.Log;
import org.jpos.util.Loggeable;

public class ISOServer extends Log implements ISOServerMBean, Runnable, Loggeable {
    private final int port;
    private final BaseChannel clientSideChannel;
    private final List<ISORequestListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, BaseChannel> channels = new ConcurrentHashMap<>();
    private final AtomicLong connections = new AtomicLong();
    private final AtomicLong messages = new AtomicLong();
    private volatile ServerSocket serverSocket;
    private volatile boolean shutdown;

    public ISOServer(int port, BaseChannel clientSideChannel) {
        this.port = port;
        this.clientSideChannel = clientSideChannel;
    }

    public void addISORequestListener(ISORequestListener l) {
        listeners.add(l);
    }

    public void run() {
        shutdown = false;
        try (ServerSocket ss = new ServerSocket(port)) {
            serverSocket = ss;
            log("iso-server", "listening on port " + port);
            while (!shutdown) {
                BaseChannel channel = (BaseChannel) clientSideChannel.clone();
                channel.accept(ss);
                String name = port + "." + connections.incrementAndGet();
                // A new daemon thread per connection, with no session limit; jPOS's ISOServer runs
                // sessions on a ThreadPool with a maximum session count.
                Thread t = new Thread(() -> session(channel, name), "session-" + name);
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // Any IOException, even from accepting one connection, ends run here; jPOS's ISOServer
            // logs it, pauses and keeps accepting.
            if (!shutdown)
                log("iso-server", e);
        }
    }

    private void session(BaseChannel channel, String name) {
        channels.put(name, channel);
        try {
            while (channel.isConnected()) {
                ISOMsg m = channel.receive();
                messages.incrementAndGet();
                for (ISORequestListener l : listeners)
                    if (l.process(channel, m))
                        break;
            }
        } catch (EOFException | SocketException e) {
            // the peer closed the connection
        } catch (IOException | ISOException | RuntimeException e) {
            log("session-error", e);
        } finally {
            channels.remove(name);
            try {
                channel.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    public void shutdown() {
        shutdown = true;
        try {
            if (serverSocket != null)
                serverSocket.close();
            for (BaseChannel c : channels.values())
                c.disconnect();
        } catch (IOException e) {
            log("iso-server", e);
        }
    }

    public int getPort() {
        return port;
    }
    public void resetCounters() {
        messages.set(0);
        connections.set(0);
    }
    public int getConnectionCount() {
        return channels.size();
    }
    public String getISOChannelNames() {
        return String.join(" ", channels.keySet());
    }
    public String getCountersAsString(String delimiter) {
        return "connected=" + getConnectionCount() + delimiter + "connections=" + connections.get()
            + delimiter + "messages=" + messages.get();
    }
    public void dump(PrintStream p, String indent) {
        p.println(indent + "<iso-server port=\"" + port + "\" " + getCountersAsString(" ") + "/>");
    }

}
