/*
 * Maps result codes to CMF-style response codes through a static table loaded at class
 * initialization from two classpath properties resources. convert returns an IRC's own ircString
 * and looks a String up in the table; enhance writes both the mapped code and the caller's code
 * into an ISOMsg. getDisplay reads "<code>.display" keys from the same table. Every instance
 * shares the table, and only the static loader writes it.
 */
package org.jpos.gw.rc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.jpos.iso.ISOMsg;
import org.jpos.rc.CMF;
import org.jpos.rc.IRC;

public class ResultCodeConverter {
    private static final Map<String,String> rcs = new HashMap<>();
    static {
        // Both loads share one try, so an IOException on the first skips the second; a missing
        // resource is not an error. Entries from the second resource replace same-keyed entries
        // from the first.
        try {
            load ("rc/ResultCode.properties");
            load ("META-INF/rc/ResultCode.properties");
        } catch (IOException ignored) { }
    }
    public String convert (Object rc) {
        // An IRC passes through unmapped; only a String goes through the table.
        if (rc instanceof IRC)
            return ((IRC)rc).ircString();

        if (rc instanceof String)
            return convert ((String)rc);

        throw new IllegalArgumentException (
          "Can't map class " + rc.getClass().toString() + " - (" + rc + ")");
    }
    public void enhance (ISOMsg message, Object rc) {
        // remoteCode keeps the caller's code before mapping, so field 123.39 records what field 39
        // was derived from.
        String remoteCode = rc instanceof IRC ? ((IRC)rc).ircString() : rc.toString();
        String cmfCode = convert (rc);
        String remoteDisplay = getDisplay(rc);
        IRC cmfDisplay = CMF.fromIsoString(cmfCode);

        message.set (39, cmfCode);
        // Field 63 is set only when CMF recognizes the mapped code.
        if (cmfDisplay != null) {
            message.set(63, cmfDisplay.toString());
        }

        message.set("123.39", remoteCode);
        message.set("123.40", remoteDisplay);
    }
    public String getDisplay(Object irc) {
        if (irc == null)
            return "null.irc";

        String asStr = irc.toString();
        // For example, rc 51 looks up "51.display" and returns "51" itself when that key is
        // absent.
        return rcs.getOrDefault(asStr + ".display", asStr);
    }
    public String convert (String irc) {
        String rc = rcs.get (irc);
        if (rc == null)
            rc = rcs.getOrDefault("GENERIC_ERROR", "06");
        return rc;
    }
    @Override
    public String toString() {
        return   "ResultCodeConverter{" + rcs.toString() + "}";
    }
    private static void load (String base) throws IOException {
        try (InputStream in = loadResourceAsStream (base)) {
            if (in != null)
                addBundle (new PropertyResourceBundle(in));
        }
    }
    private static InputStream loadResourceAsStream (String name) {
        InputStream in = null;
        // Tries the context class loader first and falls back to this class's loader; null from
        // both makes load skip the resource.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null) {
            in = contextClassLoader.getResourceAsStream (name);
        }
        if (in == null) {
            in = ResultCodeConverter.class.getClassLoader().getResourceAsStream (name);
        }
        return in;
    }
    private static void addBundle (ResourceBundle r) {

        Enumeration en = r.getKeys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String value = r.getString (key);
            // Keys starting with "#" are skipped and never enter the table.
            if (!key.startsWith("#")) {
                rcs.put (key, value);
            }
        }
    }
}
