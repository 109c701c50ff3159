/*
 * Names which confirmation, deleting a record or exporting CSV, is pending, if any.
 */
package com.veldavio.activities;

enum SearchResultDialogState {
	NONE,
	CONFIRM_DEL_REC,
	CONFIRM_EXPORT_CSV
}
