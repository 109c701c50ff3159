/*
 * Contract between a host activity and its fragments for looking up shared values by string key.
 */
package com.veldavio.icons;

/**
 * Settings a host activity hands to its fragments by key.
 */
public interface KeyValueStore {
    /**
     * The value under key, or null when the host has none.
     */
    Object getValue(String key);

    void clear();
}
