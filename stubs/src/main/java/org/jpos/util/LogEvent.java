// Stand-in for the ISO-8583 framework's LogEvent: a tagged list of messages written as one log entry.
package org.jpos.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class LogEvent implements Loggeable {
    private final LogSource source;
    private final String tag;
    private final List<Object> payload = new ArrayList<>();
    private final Instant createdAt = Instant.now();

    public LogEvent() {
        this(null, "info");
    }
    public LogEvent(String tag) {
        this(null, tag);
    }
    public LogEvent(LogSource source, String tag) {
        this.source = source;
        this.tag = tag;
    }
    public LogEvent(LogSource source, String tag, Object msg) {
        this(source, tag);
        addMessage(msg);
    }
    public void addMessage(Object msg) {
        payload.add(msg);
    }
    public void addMessage(String tagname, String message) {
        payload.add("<" + tagname + ">" + message + "</" + tagname + ">");
    }
    public LogSource getSource() {
        return source;
    }
    public String getTag() {
        return tag;
    }
    public String getRealm() {
        return source != null ? source.getRealm() : "";
    }

    public void dump(PrintStream p, String indent) {
        String inner = indent + "  ";
        p.println(indent + "<log realm=\"" + getRealm() + "\" at=\"" + createdAt + "\">");
        p.println(inner + "<" + tag + ">");
        for (Object o : payload) {
            if (o instanceof Loggeable)
                ((Loggeable) o).dump(p, inner + "  ");
            else if (o instanceof Throwable) {
                p.println(inner + "  <exception name=\"" + ((Throwable) o).getMessage() + "\">");
                ((Throwable) o).printStackTrace(p);
                p.println(inner + "  </exception>");
            } else if (o != null)
                p.println(inner + "  " + o);
        }
        p.println(inner + "</" + tag + ">");
        p.println(indent + "</log>");
    }

    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dump(new PrintStream(out), "");
        return out.toString();
    }
}
