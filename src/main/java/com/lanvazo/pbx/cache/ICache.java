/*
 * Contract for a cache that returns and stores one value of type T.
 */
package com.lanvazo.pbx.cache;

/**
 * @ClassName: ICache
 */
public interface ICache<T> {
    public T getCache();

    public void putCache(T t);
}
