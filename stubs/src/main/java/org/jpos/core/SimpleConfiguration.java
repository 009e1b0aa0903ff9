// Stand-in for the ISO-8583 framework's SimpleConfiguration: a Configuration over a map of values.
package org.jpos.core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jpos.iso.ISOUtil;

public class SimpleConfiguration implements Configuration {
    private final Map<String, String[]> props = new LinkedHashMap<>();

    public SimpleConfiguration() {
    }

    public void put(String name, Object value) {
        props.put(name, value instanceof String[] ? (String[]) value : new String[] { String.valueOf(value) });
    }
    public void add(String name, String value) {
        String[] old = props.getOrDefault(name, new String[0]);
        String[] all = Arrays.copyOf(old, old.length + 1);
        all[old.length] = value;
        props.put(name, all);
    }

    public String get(String name) {
        return get(name, "");
    }
    public String get(String name, String def) {
        String[] v = props.get(name);
        if (v == null || v.length == 0)
            return def;
        String s = Environment.get(v[0]);
        return s != null ? s : def;
    }
    public String[] getAll(String name) {
        String[] v = props.getOrDefault(name, new String[0]);
        return Arrays.stream(v).map(Environment::get).toArray(String[]::new);
    }
    public int[] getInts(String name) {
        return Arrays.stream(getAll(name)).flatMapToInt(s -> Arrays.stream(ISOUtil.toIntArray(s))).toArray();
    }
    public int getInt(String name) {
        return getInt(name, 0);
    }
    public int getInt(String name, int def) {
        String s = get(name, null);
        return s == null || s.trim().isEmpty() ? def : Integer.parseInt(s.trim());
    }
    public long getLong(String name) {
        return getLong(name, 0L);
    }
    public long getLong(String name, long def) {
        String s = get(name, null);
        return s == null || s.trim().isEmpty() ? def : Long.parseLong(s.trim());
    }
    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }
    public boolean getBoolean(String name, boolean def) {
        String s = get(name, null);
        if (s == null || s.trim().isEmpty())
            return def;
        s = s.trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
    }
    public String toString() {
        StringBuilder sb = new StringBuilder();
        props.forEach((k, v) -> sb.append(k).append('=').append(String.join(",", v)).append(' '));
        return sb.toString().trim();
    }
}
