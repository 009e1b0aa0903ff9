// Stand-in for the ISO-8583 framework's XMLChannel: XML messages on a stream, one <isomsg> document
// after another with no length prefix (a message's header travels inside its XML).
package org.jpos.iso.channel;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;

public class XMLChannel extends BaseChannel {
    public XMLChannel() {
    }
    public XMLChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }

    protected byte[] headerFor(org.jpos.iso.ISOMsg m) {
        return null;
    }

    /** Reads lines until the outermost &lt;isomsg&gt; closes. */
    protected byte[] streamReceive() throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        int depth = 0;
        boolean started = false;
        while (!started || depth > 0) {
            String line = readLine();
            if (line == null)
                throw new EOFException();
            int open = count(line, "<isomsg");
            int close = count(line, "</isomsg>");
            if (open > 0)
                started = true;
            if (!started)
                continue;
            depth += open - close;
            msg.write(line.getBytes(StandardCharsets.UTF_8));
            msg.write('\n');
        }
        return msg.toByteArray();
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = serverIn.read()) != '\n') {
            if (c < 0)
                return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static int count(String s, String what) {
        int n = 0;
        for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1))
            n++;
        return n;
    }
}
