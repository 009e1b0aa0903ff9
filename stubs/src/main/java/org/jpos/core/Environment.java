// Stand-in for the ISO-8583 framework's Environment: expands ${NAME} and ${NAME:default} in a value
// from system properties, then environment variables, then the program's cfg/default.properties,
// then the EnvironmentProvider (found with java.util.ServiceLoader) whose prefix starts the name. An
// unresolved expression without a default is left as written.
package org.jpos.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Environment {
    private static final Pattern EXPR = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");
    private static Properties defaults;
    private static List<EnvironmentProvider> providers;

    private Environment() {
    }

    public static String get(String value) {
        if (value == null || !value.contains("${"))
            return value;
        Matcher m = EXPR.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = lookup(m.group(1));
            if (v == null)
                v = m.group(2) != null ? m.group(2) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String lookup(String name) {
        String v = System.getProperty(name);
        v = v != null ? v : System.getenv(name);
        v = v != null ? v : defaults().getProperty(name);
        if (v != null)
            return v;
        for (EnvironmentProvider p : providers())
            if (name.startsWith(p.prefix()))
                return p.get(name.substring(p.prefix().length()));
        return null;
    }

    private static synchronized List<EnvironmentProvider> providers() {
        if (providers == null) {
            providers = new ArrayList<>();
            ServiceLoader.load(EnvironmentProvider.class).forEach(providers::add);
        }
        return providers;
    }

    private static synchronized Properties defaults() {
        if (defaults == null) {
            defaults = new Properties();
            try (InputStream in = new FileInputStream("cfg/default.properties")) {
                defaults.load(in);
            } catch (IOException ignored) {
                // no defaults file: nothing more to look up
            }
        }
        return defaults;
    }
}
