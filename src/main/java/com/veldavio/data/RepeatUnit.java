/*
 * Repeat interval units held in ScheduledRecord.repeatUnit; isSameAs compares them only when
 * repeatTimes is positive.
 */
package com.veldavio.data;

public enum RepeatUnit {
	DAY,
	WEEK,
	MONTH
}
