// Stand-in for the company library's HealthIndicator: a component that reports its health.
package com.prisma.prepaidcard.interfaces;

import com.prisma.prepaidcard.Health;

public interface HealthIndicator {
    Health report();
}
