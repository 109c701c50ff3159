/*
 * Used by the record classes' updateFromCursor: each field is passed through compareAndTrack and
 * isChanged is read at the end.
 */
package com.veldavio.icons;

/**
 * Compares old and new field values while a record is refreshed, and remembers whether any differed.
 * Each compareAndTrack returns the new value, so the caller assigns it back to the field.
 */
public class ChangeTracker {
    /**
     * Once set it stays true, as nothing resets it, so a new tracker is needed for each refresh.
     */
    private boolean changed;

    public Object compareAndTrack(Object oldValue, Object newValue) {
        // Null-safe equality: null to null counts as unchanged, null to a value as changed.
        if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
            changed = true;
        }
        return newValue;
    }

    public long compareAndTrack(long oldValue, long newValue) {
        if (oldValue != newValue) {
            changed = true;
        }
        return newValue;
    }

    public int compareAndTrack(int oldValue, int newValue) {
        if (oldValue != newValue) {
            changed = true;
        }
        return newValue;
    }

    public boolean isChanged() {
        return changed;
    }
}
