/*
 * Three fixed choices whose position in the declaration is their stored value.
 */
package com.veldavio.data;

/**
 * UI language choices; the ordinal is stored in the prefs and indexes R.array.language_setting, so
 * the order stays. SYSTEM keeps the system's language.
 */
public enum LocaleOption {
    SYSTEM, ZH, EN
}
