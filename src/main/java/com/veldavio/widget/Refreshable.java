package com.veldavio.widget;

/**
 * 可刷新接口
 */
public
interface Refreshable {
	/**
	 * 刷新可刷新内容
	 */
	void refresh();
}
