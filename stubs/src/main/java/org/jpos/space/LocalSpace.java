// Stand-in for the ISO-8583 framework's LocalSpace: a Space in this process, whose queues can be counted.
package org.jpos.space;

public interface LocalSpace<K, V> extends Space<K, V> {
    int size(K key);
}
