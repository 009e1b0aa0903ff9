// Stand-in for the ISO-8583 framework's Space: named queues of entries, with optional lifetimes.
package org.jpos.space;

public interface Space<K, V> {
    void out(K key, V value);
    void out(K key, V value, long timeout);
    V in(K key);
    V in(K key, long timeout);
    V inp(K key);
    V rd(K key);
    V rd(K key, long timeout);
    V rdp(K key);
    void put(K key, V value);
    void put(K key, V value, long timeout);
}
