// Stand-in for the ISO-8583 framework's TSpace: an in-memory LocalSpace. out appends to the key's
// queue, put replaces it; in/rd wait for an entry, inp/rdp don't; an entry past its lifetime is gone.
package org.jpos.space;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class TSpace<K, V> implements LocalSpace<K, V> {
    private final Map<K, LinkedList<Entry<V>>> entries = new HashMap<>();

    private static class Entry<V> {
        final V value;
        final long expires;
        Entry(V value, long timeout) {
            this.value = value;
            this.expires = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
        }
    }

    public void out(K key, V value) {
        out(key, value, 0);
    }
    public synchronized void out(K key, V value, long timeout) {
        // A null key or value is stored here like any other entry, unlike the framework's TSpace,
        // which throws NullPointerException for either; a stored null value then reads as absent
        // through rdp and inp.
        entries.computeIfAbsent(key, k -> new LinkedList<>()).add(new Entry<>(value, timeout));
        notifyAll();
    }
    public void put(K key, V value) {
        put(key, value, 0);
    }
    public synchronized void put(K key, V value, long timeout) {
        entries.remove(key);
        out(key, value, timeout);
    }
    public synchronized V inp(K key) {
        Entry<V> e = first(key);
        if (e != null)
            entries.get(key).removeFirst();
        return e != null ? e.value : null;
    }
    public synchronized V rdp(K key) {
        Entry<V> e = first(key);
        return e != null ? e.value : null;
    }
    public V in(K key) {
        return in(key, Long.MAX_VALUE);
    }
    public V rd(K key) {
        return rd(key, Long.MAX_VALUE);
    }
    public synchronized V in(K key, long timeout) {
        V v = rd(key, timeout);
        return v != null ? inp(key) : null;
    }
    public synchronized V rd(K key, long timeout) {
        long end = timeout == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        V v;
        while ((v = rdp(key)) == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            try {
                wait(Math.min(left, 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return v;
    }
    public synchronized int size(K key) {
        first(key);
        LinkedList<Entry<V>> l = entries.get(key);
        return l != null ? l.size() : 0;
    }

    private Entry<V> first(K key) {
        LinkedList<Entry<V>> l = entries.get(key);
        if (l == null)
            return null;
        long now = System.currentTimeMillis();
        for (Iterator<Entry<V>> it = l.iterator(); it.hasNext();)
            if (it.next().expires < now)
                it.remove();
        if (l.isEmpty()) {
            entries.remove(key);
            return null;
        }
        return l.getFirst();
    }
}
