package com.veldavio.activities;

/**
 * 统计页面的时间段类型
 */
enum PeriodType {
	/**
	 * Picks whether statistics date pickers snap to month or week bounds.
	 */
	MONTHLY, // 按月显示
	WEEKLY // 按周显示
}
