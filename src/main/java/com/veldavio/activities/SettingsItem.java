/*
 * Lists ten settings entries in a fixed order, so each ordinal is a stable index.
 */
package com.veldavio.activities;

enum SettingsItem {
	CATE_MANAGE,
	PRIMARY_CURRENCY,
	BALANCE_MANAGE,
	BUDGET_MANAGE,
	SCHEDULED_TRANS,
	SECURITY,
	WIDGET,
	LANGUAGE,
	DATA_MANAGER,
	ABOUT
}
