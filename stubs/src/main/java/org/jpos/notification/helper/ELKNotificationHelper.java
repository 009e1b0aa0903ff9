// Stand-in for the notification library's helper that ships alerts to the ELK server: the sink is
// the file log/alerts.log, one line per alert.
package org.jpos.notification.helper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;

import org.jpos.notification.dto.Alert;

public class ELKNotificationHelper {
    public static final String SINK = "log/alerts.log";

    private ELKNotificationHelper() {
    }

    public static synchronized void send(Alert alert) {
        try (PrintWriter w = new PrintWriter(new FileWriter(SINK, true))) {
            w.println(Instant.now() + " " + alert);
        } catch (IOException e) {
            System.err.println("alert not recorded: " + alert + " (" + e + ")");
        }
    }
}
