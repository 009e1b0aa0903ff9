// Stand-in for the ISO-8583 framework's SpaceFactory: spaces by name. "" and "tspace:default" are the
// default space; "scheme:name[:path]" names such as "jdbm:sequencers:log/sequencers" or
// "je:sequencers" give the in-memory space "scheme:name" (nothing is written to the path).
package org.jpos.space;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpaceFactory {
    private static final Map<String, Space<?, ?>> spaces = new ConcurrentHashMap<>();

    private SpaceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Space<K, V> getSpace() {
        return getSpace("");
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Space<K, V> getSpace(String spaceName) {
        String[] p = (spaceName == null || spaceName.isEmpty() ? "tspace:default" : spaceName).split(":");
        String key = p[0] + ":" + (p.length > 1 ? p[1] : "default");
        return (Space<K, V>) spaces.computeIfAbsent(key, k -> new TSpace<>());
    }
}
