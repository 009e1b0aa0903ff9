// Stand-in for the ISO-8583 framework's SpaceUtil: counters and clean-up over a Space.
package org.jpos.space;

public class SpaceUtil {
    private SpaceUtil() {
    }

    /** Takes the counter under key, adds one, puts it back and returns it (1 for a new counter). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static long nextLong(Space sp, Object key) {
        synchronized (sp) {
            Long l = (Long) sp.inp(key);
            long next = l == null ? 1 : l + 1;
            sp.out(key, next);
            return next;
        }
    }

    /** Takes every entry under key out of the space. */
    @SuppressWarnings("rawtypes")
    public static void wipe(Space sp, Object key) {
        while (sp.inp(key) != null)
            ;
    }
}
