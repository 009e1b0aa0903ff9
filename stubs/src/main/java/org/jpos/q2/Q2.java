// Stand-in for the ISO-8583 framework's Q2 container: deploys the descriptors of its deploy folder in
// name order (instantiate, logger, configuration, registration in NameRegistrar, init, start), deploys
// new or changed files and undeploys removed ones while it runs, and undeploys everything on stop.
package org.jpos.q2;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jpos.util.Log;
import org.jpos.util.NameRegistrar;

public class Q2 implements Runnable {
    private static Q2 instance;
    private final File deployDir;
    private final QFactory factory = new QFactory();
    private final Map<File, Deployed> deployed = new TreeMap<>();
    private final CountDownLatch ready = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final Log log = Log.getLog("Q2", "Q2");
    private volatile boolean shutdown;
    private Thread thread;

    private static class Deployed {
        long lastModified;
        String name;
        Object bean;
    }

    public Q2() {
        this("deploy");
    }
    public Q2(String deployDir) {
        this.deployDir = new File(deployDir);
        instance = this;
    }

    public static void main(String[] args) throws InterruptedException {
        // In this stub the first argument, when given, is the deploy folder; jPOS's Q2 takes
        // command-line options instead, with the deploy folder given after -d.
        Q2 q2 = new Q2(args.length > 0 ? args[0] : "deploy");
        Runtime.getRuntime().addShutdownHook(new Thread(q2::stop));
        q2.start();
        q2.stopped.await();
    }

    public static Q2 getQ2() {
        return instance;
    }
    public QFactory getFactory() {
        return factory;
    }

    public void start() {
        thread = new Thread(this, "Q2");
        thread.start();
    }
    public boolean ready(long millis) {
        try {
            return ready.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
    public void stop() {
        shutdown = true;
        if (thread != null) {
            thread.interrupt();
            try {
                stopped.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void run() {
        log.info("Q2 started, deploy folder " + deployDir.getAbsolutePath());
        while (!shutdown) {
            scan();
            ready.countDown();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        File[] all = deployed.keySet().toArray(new File[0]);
        for (int i = all.length - 1; i >= 0; i--)
            undeploy(all[i]);
        log.info("Q2 stopped");
        stopped.countDown();
    }

    private void scan() {
        File[] files = deployDir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null)
            return;
        Arrays.sort(files);
        for (File f : deployed.keySet().toArray(new File[0]))
            if (!f.exists())
                undeploy(f);
        for (File f : files) {
            Deployed d = deployed.get(f);
            if (d != null && d.lastModified == f.lastModified())
                continue;
            if (d != null)
                undeploy(f);
            deploy(f);
        }
    }

    private void deploy(File f) {
        Deployed d = new Deployed();
        d.lastModified = f.lastModified();
        deployed.put(f, d);
        try {
            Element e = new SAXBuilder().build(f).getRootElement();
            d.name = e.getAttributeValue("name", e.getName());
            Object obj = factory.instantiate(this, e);
            if (obj instanceof QBean) {
                factory.createQBean(this, e, obj);
            } else {
                factory.setLogger(obj, e);
                factory.setConfiguration(obj, e);
            }
            NameRegistrar.register(d.name, obj);
            d.bean = obj;
            if (obj instanceof QBean) {
                ((QBean) obj).init();
                ((QBean) obj).start();
            }
            log.info("deployed " + f.getName());
        } catch (Throwable t) {
            log.warn("deploy " + f.getName(), t);
        }
    }

    private void undeploy(File f) {
        Deployed d = deployed.remove(f);
        if (d == null || d.bean == null)
            return;
        try {
            if (d.bean instanceof QBean) {
                ((QBean) d.bean).stop();
                ((QBean) d.bean).destroy();
            }
            log.info("undeployed " + f.getName());
        } catch (Throwable t) {
            log.warn("undeploy " + f.getName(), t);
        }
        if (NameRegistrar.getIfExists(d.name) == d.bean)
            NameRegistrar.unregister(d.name);
    }
}
