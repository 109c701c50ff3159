/*
 * Enumerates three transaction kinds: expense, income and transfer.
 */
package com.veldavio.widget;

public enum TransactionType {
	
	EXPENSE,
	INCOME,
	TRANSFER
}
