/*
 * Kinds of unit a price set compares; saved by ordinal.
 */
package com.veldavio.activities;

public enum UnitType {
    WEIGHT,
    VOLUME,
    EACH,
    LENGTH
}
