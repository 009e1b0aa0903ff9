// Stand-in for the notification library's sender, whose sink for the ELK server is the file
// log/alerts.log: one entry per notification, with its data (messages dumped as XML).
package org.jpos.notification.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Instant;
import java.util.Map;

import org.jpos.ee.BLException;
import org.jpos.util.Loggeable;

public class NotificationSender {
    public static final String SINK = "log/alerts.log";

    private NotificationSender() {
    }

    public static synchronized void send(String sender, NotificationType type, String realm, String subject,
        Map<String, Object> data) throws BLException {
        try (PrintStream p = new PrintStream(new FileOutputStream(SINK, true))) {
            p.println(Instant.now() + " " + type + " " + sender + " " + realm + " " + subject);
            data.forEach((k, v) -> {
                if (v instanceof Loggeable) {
                    p.println("  " + k + ":");
                    ((Loggeable) v).dump(p, "    ");
                } else
                    p.println("  " + k + ": " + v);
            });
        } catch (IOException e) {
            throw new BLException("notification.failed", e.toString());
        }
    }
}
