/*
 * Outcome of a delete: success, database failure, or blocked by related records.
 */
package com.veldavio.data;

public enum DeleteResult {
	SUCCEED,
	DB_ERROR,
	HAS_RELATED_RECORD
}
