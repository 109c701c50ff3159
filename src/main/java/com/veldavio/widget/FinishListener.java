package com.veldavio.widget;

/**
 * 完成事件监听器，具体用途为：当“完成”按钮被按下后通知外部
 */
public
interface FinishListener {
	/**
	 * 完成事件回调函数
	 */
	void onFinish();
}
