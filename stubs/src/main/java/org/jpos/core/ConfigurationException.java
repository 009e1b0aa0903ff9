// Stand-in for the ISO-8583 framework's ConfigurationException (an ISOException, as callers catch it).
package org.jpos.core;

import org.jpos.iso.ISOException;

public class ConfigurationException extends ISOException {
    public ConfigurationException(String detail) {
        super(detail);
    }
    public ConfigurationException(Throwable nested) {
        super(nested.toString(), nested);
    }
    public ConfigurationException(String detail, Throwable nested) {
        super(detail, nested);
    }
}
