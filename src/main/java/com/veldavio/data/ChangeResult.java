package com.veldavio.data;

/**
 * Ordinals are noted below; reordering constants changes them.
 */
public enum ChangeResult {
	SUCCEED,
	// value 0
	FAIL,
	// value 1
	CUR_CHG_REJECT;
	// value 2
}
