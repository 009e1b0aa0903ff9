// Stand-in for the notification library's helper that ships alerts to the ELK server, through the
// NotificationSender's sink (log/alerts.log).
package org.jpos.notification.helper;

import java.util.Map;

import org.jpos.ee.BLException;
import org.jpos.notification.core.NotificationSender;
import org.jpos.notification.core.NotificationType;
import org.jpos.notification.dto.Alert;

public class ELKNotificationHelper {
    private ELKNotificationHelper() {
    }

    public static void send(Alert alert) {
        try {
            NotificationSender.send("ELK", NotificationType.ALERT, "", "alert", Map.of("alert", alert));
        } catch (BLException e) {
            System.err.println("alert not recorded: " + alert + " (" + e.getDetail() + ")");
        }
    }
}
