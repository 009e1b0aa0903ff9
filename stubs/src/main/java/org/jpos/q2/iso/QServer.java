// Stand-in for the ISO-8583 framework's server QBean: an ISOServer on the port of <attr name="port">,
// whose channel comes from <channel class packager [header]> with its properties, and whose request
// listeners are the <request-listener class> children; registered as "server.<name>".
package org.jpos.q2.iso;

import org.jdom2.Element;
import org.jpos.core.Environment;
import org.jpos.iso.ISORequestListener;
import org.jpos.iso.ISOServer;
import org.jpos.q2.QBeanSupport;
import org.jpos.q2.QFactory;
import org.jpos.util.NameRegistrar;

public class QServer extends QBeanSupport {
    private ISOServer server;

    protected void initService() throws Exception {
        Element e = getPersist();
        QFactory f = getFactory();
        int port = 0;
        for (Element a : e.getChildren("attr"))
            if ("port".equals(a.getAttributeValue("name")))
                port = Integer.parseInt(Environment.get(a.getTextTrim()));
        server = new ISOServer(port, f.newChannel(e.getChild("channel")));
        server.setLogger(log.getLogger(), getName() + ".server");
        for (Element l : e.getChildren("request-listener")) {
            ISORequestListener rl = (ISORequestListener) f.instantiate(getServer(), l);
            f.setLogger(rl, l);
            f.setConfiguration(rl, l);
            server.addISORequestListener(rl);
        }
    }

    protected void startService() {
        Thread t = new Thread(server, getName());
        t.setDaemon(true);
        t.start();
        NameRegistrar.register("server." + getName(), server);
    }

    protected void stopService() {
        NameRegistrar.unregister("server." + getName());
        server.shutdown();
    }
}
