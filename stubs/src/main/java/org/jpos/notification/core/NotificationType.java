// Stand-in for the notification library's notification types.
package org.jpos.notification.core;

public enum NotificationType {
    ALERT
}
