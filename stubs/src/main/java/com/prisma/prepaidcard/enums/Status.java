// Stand-in for the company library's health status, from best to worst.
package com.prisma.prepaidcard.enums;

public enum Status {
    UP, REMOTE_DISCONNECTED, DOWN
}
