// Stand-in for the ISO-8583 framework's TransactionManager: takes each Context from its space queue
// and runs it through the <participant> children (prepare, then commit or abort of those that
// joined); a GroupSelector's answer names <group> elements whose participants run next; a PAUSE waits
// for the context's resume. Each transaction is logged with its context.
package org.jpos.transaction;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;
import org.jpos.core.ConfigurationException;
import org.jpos.q2.QBeanSupport;
import org.jpos.q2.QFactory;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.LogEvent;
import org.jpos.util.LogSource;
import org.jpos.util.Logger;

public class TransactionManager extends QBeanSupport implements Runnable, TransactionConstants {
    private Space<String, Object> sp;
    private String queue;
    private long pauseTimeout;
    private final List<TransactionParticipant> participants = new ArrayList<>();
    private final Map<String, List<TransactionParticipant>> groups = new HashMap<>();
    private final List<Thread> sessions = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong();

    protected void initService() throws Exception {
        sp = SpaceFactory.getSpace(cfg.get("space", ""));
        queue = cfg.get("queue", null);
        if (queue == null)
            throw new ConfigurationException("queue property not specified");
        pauseTimeout = cfg.getLong("pause-timeout", 0L);
        participants.addAll(createParticipants(getPersist()));
        for (Element g : getPersist().getChildren("group"))
            groups.put(g.getAttributeValue("name"), createParticipants(g));
    }

    private List<TransactionParticipant> createParticipants(Element e) throws Exception {
        List<TransactionParticipant> list = new ArrayList<>();
        QFactory f = getFactory();
        for (Element pe : e.getChildren("participant")) {
            Object p = f.instantiate(getServer(), pe);
            if (p instanceof LogSource) {
                String realm = pe.getAttributeValue("realm", getName() + "." + p.getClass().getSimpleName());
                String logger = pe.getAttributeValue("logger", getLogger());
                ((LogSource) p).setLogger(logger != null ? Logger.getLogger(logger) : null, realm);
            }
            try {
                p.getClass().getMethod("setTransactionManager", TransactionManager.class).invoke(p, this);
            } catch (NoSuchMethodException ignored) {
            }
            f.setConfiguration(p, pe);
            list.add((TransactionParticipant) p);
        }
        return list;
    }

    protected void startService() {
        int n = cfg.getInt("sessions", 1);
        for (int i = 0; i < n; i++) {
            Thread t = new Thread(this, getName() + "-" + i);
            t.setDaemon(true);
            sessions.add(t);
            t.start();
        }
    }

    protected void stopService() throws InterruptedException {
        for (Thread t : sessions)
            t.join(5000);
        sessions.clear();
    }

    public void run() {
        while (running()) {
            Object o = sp.in(queue, 1000L);
            if (o instanceof Serializable)
                process((Serializable) o);
        }
    }

    private void process(Serializable ctx) {
        long id = ids.incrementAndGet();
        LogEvent evt = new LogEvent(log, "txn");
        evt.addMessage("id=" + id);
        List<TransactionParticipant> members = new ArrayList<>();
        Deque<Iterator<TransactionParticipant>> stack = new ArrayDeque<>();
        stack.push(participants.iterator());
        boolean abort = false;
        while (!stack.isEmpty()) {
            if (!stack.peek().hasNext()) {
                stack.pop();
                continue;
            }
            TransactionParticipant p = stack.peek().next();
            if (abort && !(p instanceof AbortParticipant))
                continue;
            int action = prepare(p, id, ctx, abort);
            evt.addMessage((abort ? "prepareForAbort: " : "prepare: ") + p.getClass().getName() + " " + actionName(action));
            if ((action & PAUSE) != 0)
                action = awaitResume(ctx, action, evt);
            // An answer of RETRY without PREPARED counts here as a plain abort. The framework's
            // TransactionManager instead queues the context again to run later.
            if ((action & PREPARED) == 0)
                abort = true;
            if ((action & NO_JOIN) == 0)
                members.add(p);
            if (p instanceof GroupSelector && (action & PREPARED) != 0) {
                String names = ((GroupSelector) p).select(id, ctx);
                evt.addMessage("selector: " + names);
                List<TransactionParticipant> selected = new ArrayList<>();
                if (names != null)
                    for (String name : names.trim().split("\\s+"))
                        selected.addAll(groups.getOrDefault(name, List.of()));
                stack.push(selected.iterator());
            }
        }
        for (TransactionParticipant p : members) {
            try {
                if (abort)
                    p.abort(id, ctx);
                else
                    p.commit(id, ctx);
            } catch (Throwable t) {
                evt.addMessage(t);
            }
        }
        evt.addMessage(abort ? "ABORTED" : "COMMITTED");
        evt.addMessage(ctx);
        Logger.log(evt);
    }

    private int prepare(TransactionParticipant p, long id, Serializable ctx, boolean abort) {
        if (ctx instanceof Context)
            ((Context) ctx).prepareForPause();
        try {
            return abort ? ((AbortParticipant) p).prepareForAbort(id, ctx) : p.prepare(id, ctx);
        } catch (Throwable t) {
            if (ctx instanceof Context)
                ((Context) ctx).log(t);
            return ABORTED;
        }
    }

    private int awaitResume(Serializable ctx, int action, LogEvent evt) {
        Context c = (Context) ctx;
        try {
            // The session thread blocks here until resume or pauseTimeout, so a paused transaction
            // holds one of the configured sessions. The framework's TransactionManager frees the
            // session during a pause and picks the context up again from its queue.
            if (!c.awaitResume(pauseTimeout)) {
                evt.addMessage("pause timeout");
                return ABORTED;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ABORTED;
        }
        return c.getPausedTransaction().isAborted() ? ABORTED : action & ~PAUSE;
    }

    private static String actionName(int action) {
        StringBuilder sb = new StringBuilder((action & PREPARED) != 0 ? "PREPARED" : "ABORTED");
        if ((action & PAUSE) != 0)
            sb.append(" PAUSE");
        if ((action & NO_JOIN) != 0)
            sb.append(" NO_JOIN");
        if ((action & READONLY) != 0)
            sb.append(" READONLY");
        return sb.toString();
    }
}
