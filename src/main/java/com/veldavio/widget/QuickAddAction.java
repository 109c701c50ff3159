/*
 * Enumerates four quick-add actions: add expense, add income, add transfer and open a template.
 */
package com.veldavio.widget;

public enum QuickAddAction {
	ADD_EXPENSE,
	ADD_INCOME,
	ADD_TRANSFER,
	OPEN_TEMPLATE
}
