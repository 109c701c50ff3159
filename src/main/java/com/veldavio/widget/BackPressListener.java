package com.veldavio.widget;

/**
 * “返回”键被按下后回调
 */
public
interface BackPressListener {
	/**
	 * “返回”回调函数
	 */
	void onBack();
}
