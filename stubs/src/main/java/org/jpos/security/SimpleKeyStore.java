// Stand-in for the ISO-8583 framework's key store: the keys of the properties file named by "file",
// one "name=hex[,check value]" line per DES (16 hex digits) or triple-DES (32 or 48) key.
package org.jpos.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOUtil;

public class SimpleKeyStore implements SecureKeyStore, Configurable {
    private final Properties keys = new Properties();

    public void setConfiguration(Configuration cfg) throws ConfigurationException {
        try (InputStream in = new FileInputStream(cfg.get("file"))) {
            keys.load(in);
        } catch (IOException e) {
            throw new ConfigurationException("can't read key file " + cfg.get("file"), e);
        }
    }

    public SecureDESKey getKey(String alias) throws SecureKeyStoreException {
        String hex = alias != null ? keys.getProperty(alias) : null;
        if (hex == null)
            throw new SecureKeyStoreException("key not found: " + alias);
        String[] v = hex.trim().split("\\s*,\\s*");
        byte[] b = ISOUtil.hex2byte(v[0]);
        return new SecureDESKey(b, v.length > 1 ? ISOUtil.hex2byte(v[1]) : null);
    }
}
