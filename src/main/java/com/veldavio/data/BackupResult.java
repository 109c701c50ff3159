/*
 * Enumerates the outcomes a backup operation can report.
 */
package com.veldavio.data;

public enum BackupResult {
    SUCCEED,
    DB_ERROR,
    SDCARD_ERROR,
    FILE_DAMAGED,
    HIGHER_DB_VERSION
}
