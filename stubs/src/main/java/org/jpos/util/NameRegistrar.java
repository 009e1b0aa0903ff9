// Stand-in for the ISO-8583 framework's NameRegistrar: a process-wide map of named objects.
package org.jpos.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NameRegistrar {
    private static final Map<String, Object> registrar = new ConcurrentHashMap<>();

    public static class NotFoundException extends Exception {
        public NotFoundException(String key) {
            super(key);
        }
    }

    private NameRegistrar() {
    }
    public static void register(String key, Object value) {
        registrar.put(key, value);
    }
    public static void unregister(String key) {
        registrar.remove(key);
    }
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) throws NotFoundException {
        Object o = registrar.get(key);
        if (o == null)
            throw new NotFoundException(key);
        return (T) o;
    }
    @SuppressWarnings("unchecked")
    public static <T> T getIfExists(String key) {
        return (T) registrar.get(key);
    }
}
