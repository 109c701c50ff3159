/*
 * Five statistics display modes. The date listeners snap dates only in INCOME_AND_EXPENSE and
 * ASSETS modes.
 */
package com.veldavio.activities;

/**
 * 简易的记账统计明细的显示模式
 */
enum StatisticsType {
	EXPENSE,
	INCOME,
	INCOME_AND_EXPENSE,
	ASSETS,
	INVALID
}
