/*
 * Two ordered choices; their declaration order is their stored value.
 */
package com.veldavio.data;

/**
 * Lock levels; the ordinal is stored in the prefs and indexes R.array.security_levels, so the
 * order stays. LOW lets the widget's quick add pass without the lock, HIGH does not.
 */
public enum SecurityLevel {
    LOW, HIGH
}
