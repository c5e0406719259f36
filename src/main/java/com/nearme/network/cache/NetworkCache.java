package com.nearme.network.cache;

/**
 * A key-value store the network engine keeps responses and certificates in.
 */
public interface NetworkCache {

    <K, V> V get(K k);

    <K, V> void put(K k, V v);

    <K> void putWithIndex(K k, K v, int leftSize);
}
