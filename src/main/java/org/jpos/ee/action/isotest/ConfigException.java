/*
 * Checked exception with a message, thrown by ConfigDef when it cannot find, read or write a
 * config.
 */
package org.jpos.ee.action.isotest;

public class ConfigException extends Exception {
    public ConfigException (String msg) {
        super(msg);
    }
}
