// Stand-in for the ISO-8583 framework's Configurable: a component that takes a Configuration.
package org.jpos.core;

public interface Configurable {
    void setConfiguration(Configuration cfg) throws ConfigurationException;
}
