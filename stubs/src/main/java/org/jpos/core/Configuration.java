// Stand-in for the ISO-8583 framework's Configuration: named settings of a component; a missing key
// reads as "" (or the given default), and ${...} values resolve through Environment.
package org.jpos.core;

public interface Configuration {
    String get(String name);
    String get(String name, String def);
    String[] getAll(String name);
    int[] getInts(String name);
    int getInt(String name);
    int getInt(String name, int def);
    long getLong(String name);
    long getLong(String name, long def);
    boolean getBoolean(String name);
    boolean getBoolean(String name, boolean def);
    void put(String name, Object value);
}
