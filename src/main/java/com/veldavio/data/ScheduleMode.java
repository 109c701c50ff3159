/*
 * The three modes kept in ScheduledRecord.saveMode and compared by isSameAs.
 */
package com.veldavio.data;

public enum ScheduleMode {
	INSERT_ONLY,
	NOTIFY_ONLY,
	INSERT_THEN_NOTIFY,
}
