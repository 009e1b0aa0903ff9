// Stand-in for the enterprise add-on's status monitor: every "interval" ms it runs its
// <task name class> children (MonitorTasks, each configured by its own properties) and logs each
// answer.
package org.jpos.ee.status;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom2.Element;
import org.jpos.q2.QBeanSupport;

public class Monitor extends QBeanSupport {
    private final Map<String, MonitorTask> tasks = new LinkedHashMap<>();

    protected void initService() throws Exception {
        for (Element e : getPersist().getChildren("task")) {
            MonitorTask task = (MonitorTask) getFactory().instantiate(getServer(), e);
            getFactory().setLogger(task, e);
            getFactory().setConfiguration(task, e);
            tasks.put(e.getAttributeValue("name"), task);
        }
    }

    protected void startService() {
        long interval = cfg.getLong("interval", 60000L);
        Thread t = new Thread(() -> {
            while (running()) {
                tasks.forEach((name, task) -> log.info(name + ": " + task.checkService()));
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, getName());
        t.setDaemon(true);
        t.start();
    }
}
