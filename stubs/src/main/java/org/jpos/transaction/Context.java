// Stand-in for the ISO-8583 framework's Context: the map a transaction carries through its
// participants, with its log event, profiler, result and pause/resume.
package org.jpos.transaction;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpos.rc.Result;
import org.jpos.util.LogEvent;
import org.jpos.util.Loggeable;
import org.jpos.util.Profiler;

public class Context implements Serializable, Loggeable {
    private final Map<Object, Object> map = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Result result = new Result();
    private transient LogEvent evt;
    private transient Profiler profiler;
    private transient PausedTransaction paused;
    private transient boolean resumed;

    public void put(Object key, Object value) {
        map.put(key, value);
    }
    @SuppressWarnings("unchecked")
    public <T> T get(Object key) {
        return (T) map.get(key);
    }
    @SuppressWarnings("unchecked")
    public <T> T get(Object key, T defValue) {
        Object v = map.get(key);
        return v != null ? (T) v : defValue;
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(Object key) {
        return (T) map.remove(key);
    }
    public boolean hasKey(Object key) {
        return map.containsKey(key);
    }
    public String getString(Object key) {
        Object v = map.get(key);
        return v != null ? v.toString() : null;
    }
    public String getString(Object key, String defValue) {
        String s = getString(key);
        return s != null ? s : defValue;
    }

    public synchronized LogEvent getLogEvent() {
        if (evt == null)
            evt = new LogEvent();
        return evt;
    }
    public void log(Object msg) {
        getLogEvent().addMessage(msg);
    }
    public synchronized Profiler getProfiler() {
        if (profiler == null)
            profiler = new Profiler();
        return profiler;
    }
    public Result getResult() {
        return result;
    }

    /** Called by the transaction manager before each prepare: a new pause starts unresumed. */
    synchronized void prepareForPause() {
        paused = new PausedTransaction();
        resumed = false;
    }
    /** Waits until resume() (or the timeout, when positive); false when the wait timed out. */
    synchronized boolean awaitResume(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!resumed) {
            long left = timeout > 0 ? end - System.currentTimeMillis() : 0;
            if (timeout > 0 && left <= 0)
                return false;
            wait(left);
        }
        return true;
    }
    public synchronized PausedTransaction getPausedTransaction() {
        return paused;
    }
    /**
     * Here resume only wakes the session thread blocked in awaitResume, which keeps its thread for
     * the whole pause. In the framework, a paused transaction gives up its session, and resume
     * puts the context back on the transaction manager's queue.
     */
    public synchronized void resume() {
        resumed = true;
        notifyAll();
    }

    public void dump(PrintStream p, String indent) {
        String inner = indent + "  ";
        p.println(indent + "<context>");
        synchronized (map) {
            map.forEach((k, v) -> {
                if (v instanceof Loggeable) {
                    p.println(inner + k + ":");
                    ((Loggeable) v).dump(p, inner + "  ");
                } else
                    p.println(inner + k + ": " + v);
            });
        }
        if (result.hasFailures())
            p.println(inner + "result: " + result);
        if (evt != null)
            evt.dump(p, inner);
        p.println(indent + "</context>");
    }
}
