// Stand-in for the ISO-8583 framework's EnvironmentProvider: answers the ${...} names that start
// with its prefix (given the name without the prefix), found through java.util.ServiceLoader.
package org.jpos.core;

public interface EnvironmentProvider {
    String prefix();
    String get(String config);
}
