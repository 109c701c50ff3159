package com.veldavio.widget;

/**
 * 当控件关闭时回调
 */
public
interface DismissListener {
	/**
	 * 当控件关闭时回调
	 */
	void onDismiss();
}
