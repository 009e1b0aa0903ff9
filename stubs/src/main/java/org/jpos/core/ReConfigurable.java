// Stand-in for the ISO-8583 framework's ReConfigurable: a Configurable that may be configured again.
package org.jpos.core;

public interface ReConfigurable extends Configurable {
}
