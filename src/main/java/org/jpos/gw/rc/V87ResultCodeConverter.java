/*
 * Converts between internal result codes (IRC) and V87 response codes (RC) using two per-instance
 * maps loaded from classpath properties at construction. rcs maps a numeric irc to an RC with
 * optional display text and serves convert(IRC). ircs maps an RC string back to an IRC and serves
 * convert(RC). Once a Configuration is set, it overrides convert(IRC) per code, and addConversion
 * adds pairs at run time.
 */
package org.jpos.gw.rc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import org.jpos.core.Configurable;
import org.jpos.core.Configuration;
import org.jpos.core.ConfigurationException;
import org.jpos.iso.ISOUtil;
import org.jpos.rc.CMF;
import org.jpos.rc.IRC;
import org.jpos.rc.IRCConverter;
import org.jpos.rc.RC;
import org.jpos.rc.SimpleRC;

public class  V87ResultCodeConverter implements IRCConverter, Configurable {
    private Map<Integer,RC> rcs = new HashMap<>();
    private Map<String,IRC> ircs = new HashMap<>();
    private Configuration cfg;

    public V87ResultCodeConverter() {
        try {
            // Both loads share one try, so an IOException on the first skips the second. A later
            // resource overwrites forward entries, but in the reverse map the first CMF mapping
            // loaded stays.
            load("org/jpos/gw/rc/V87ResultCode.properties");
            load ("META-INF/org/jpos/gw/rc/V87ResultCode.properties");
        } catch (IOException ignored) { }
    }


    public V87ResultCodeConverter(String... bannedRCs){
        this();
        Set<String> banned = new HashSet<>(Arrays.asList(bannedRCs));
        // Removes only forward entries whose RC code is banned. ircs keeps them, so convert(RC)
        // still maps a banned code, while convert(IRC) for that irc falls through to the later
        // branches.
        rcs.entrySet().removeIf(integerRCEntry -> banned.contains(integerRCEntry.getValue().rc()));
    }

    /**
     * @param irc IRC to be converted
     * @return converted RC - never null
     */
    @Override
    public RC convert (IRC irc) {
        String s = null;
        // Configuration keys are the decimal irc and values use buildRC's "rc,display" form, e.g.
        // key "51" with value "51,Insufficient funds".
        if (irc != null && cfg != null) {
            String ircVal = Long.toString(irc.irc());
            s = cfg.get(ircVal, null);
        }
        if (s != null) {
            return buildRC(s);
        } else if (irc != null && rcs.containsKey(irc.irc())) {
            return rcs.get(irc.irc());
        } else if (irc != null && irc.irc() < 100) {
            return new SimpleRC(ISOUtil.zeropad(irc.irc(), 2));
        } else {
            // A null irc and unmapped codes of 100 or more end here: DO_NOT_HONOR's 5 % 100 gives
            // "05", with display "DO NOT HONOR".
            irc = V87ResultCode.DO_NOT_HONOR;
            s = ISOUtil.zeropad(irc.irc() % 100, 2);
            return new SimpleRC(s, ((V87ResultCode) irc).name().replace("_", " "));
        }
    }

    /**
     * @param rc       an RC to be converted
     * @return an IRC - never null
     */
    public IRC convert (RC rc) {
        IRC irc = ircs.get(rc.rc());
        if (irc == null) {
            try {
                // NumberFormatException is an IllegalArgumentException, so a non-numeric code such
                // as "A1" also ends as DO_NOT_HONOR; numeric codes without a constant get
                // DO_NOT_HONOR from valueOf.
                irc = V87ResultCode.valueOf(Integer.parseInt(rc.rc()));
            } catch (IllegalArgumentException e) {
                irc = V87ResultCode.DO_NOT_HONOR;
            }
        }
        return irc;
    }

    public void load (String base) throws IOException {
        try (InputStream in = loadResourceAsStream (base)) {
            if (in != null)
                addBundle (new PropertyResourceBundle(in));
        }
    }

    private static InputStream loadResourceAsStream (String name) {
        InputStream in = null;
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null) {
            in = contextClassLoader.getResourceAsStream (name);
        }
        if (in == null) {
            in = V87ResultCodeConverter.class.getClassLoader().getResourceAsStream (name);
        }
        return in;
    }

    private static SimpleRC buildRC(String s) {
        // For example, "05,Do not honor" gives rc "05" and display "Do not honor". A single
        // element leaves display null, and no elements cause a NullPointerException with "Invalid
        // result code".
        String[] ss = ISOUtil.commaDecode(s);
        String rc = null;
        String display = null;
        if (ss.length > 0)
            rc = ss[0];
        if (ss.length > 1)
            display = ss[1];

        Objects.requireNonNull (rc, "Invalid result code");
        return new SimpleRC (rc, display);
    }

    public void addBundle (ResourceBundle r) {
        Enumeration<String> en = r.getKeys();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            String value = r.getString (key);
            if (!key.startsWith("#")) {
                // A "V87." key names an RC string after the prefix, and its value is the V87 code
                // number. put overrides any reverse entry added through CMF, whatever order the
                // keys are enumerated in.
                if(key.startsWith("V87.")){
                    ircs.put(key.substring(4), V87ResultCode.valueOf(Integer.parseInt(value)));
                }else{
                    RC rc = buildRC(value);
                    // Every other key must be an integer; a non-numeric key throws
                    // NumberFormatException out of addBundle and load, and the constructor's
                    // IOException catch does not stop it.
                    int irc = Integer.parseInt(key);
                    rcs.put(irc, rc);
                    IRC cmf = CMF.valueOf(irc);
                    // putIfAbsent keeps the first CMF mapping when several ircs share one RC
                    // string.
                    if (cmf != null)
                        ircs.putIfAbsent(rc.rc(), cmf);
                }
            }
        }
    }

    public void setConfiguration (Configuration cfg) throws ConfigurationException {
        // Stored as given and consulted again on each convert(IRC) call.
        this.cfg = cfg;
    }

    public String toString() {
        // Only the reverse map is shown, not the forward map.
        return   "V87ResultCodeConverter{" + ircs.toString() + "}";
    }

    /**
     * Add conversion to rcs and ircs maps
     * @param irc the IRC to convert to/from
     * @param rc  the RC value
     * @param display the custom display text
     */
    public void addConversion(IRC irc, String rc, String display) {
        // Overwrites both directions for this pair; a Configuration entry for the same irc still
        // takes precedence in convert(IRC).
        RC rco = new SimpleRC(rc,display);
        ircs.put(rco.rc(),irc);
        rcs.put(irc.irc(), rco);
    }
}
