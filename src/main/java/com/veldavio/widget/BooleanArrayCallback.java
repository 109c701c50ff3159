package com.veldavio.widget;

/**
 * 布尔数组回调
 */
public
interface BooleanArrayCallback {
	/**
	 * 完成函数回调
	 * 
	 * @param states
	 *            勾选状态数组
	 */
	void onChecked(boolean[] states);
}
