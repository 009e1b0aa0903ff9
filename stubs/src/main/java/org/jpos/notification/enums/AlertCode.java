// Stand-in for the notification library's alert codes, as the switch raises them.
package org.jpos.notification.enums;

public enum AlertCode {
    J01009, J02001, J02002, J02011
}
