package org.jpos;

import java.io.IOException;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.channel.XMLChannel;
import org.jpos.iso.packager.XMLPackager;
import org.jpos.q2.Q2;

/**
 * The program as bin/q2 starts it (descriptors of src/dist/deploy, src/dist as working directory),
 * started once for all the tests of a run.
 */
public class RunningSwitch {
    public static final int CMF_PORT = 10000;
    private static Q2 q2;

    public static synchronized Q2 start() {
        if (q2 == null) {
            q2 = new Q2("deploy");
            q2.start();
            q2.ready(60000L);
        }
        return q2;
    }

    /** Sends m to the CMF station without waiting for a reply. */
    public static void send(ISOMsg m) throws IOException, ISOException {
        start();
        XMLChannel channel = new XMLChannel("localhost", CMF_PORT, new XMLPackager());
        channel.connect();
        channel.send(m);
        channel.disconnect();
    }

    /** Sends m to the CMF station and returns its reply. */
    public static ISOMsg request(ISOMsg m) throws IOException, ISOException {
        return request(CMF_PORT, m);
    }

    /** Sends m to the station on port and returns its reply. */
    public static ISOMsg request(int port, ISOMsg m) throws IOException, ISOException {
        start();
        XMLChannel channel = new XMLChannel("localhost", port, new XMLPackager());
        channel.connect();
        try {
            channel.send(m);
            return channel.receive();
        } finally {
            channel.disconnect();
        }
    }
}
