package com.veldavio.widget;

import android.view.View;

/**
 * 控件勾选事件监听器
 */
public
interface OnViewCheckedListener {
	/**
	 * 控件勾选状态改变
	 * 
	 * @param clickItem 被点击的项
	 * @param bChecked 勾选状态
	 */
	void onCheckedChange(View clickItem, boolean bChecked);
}
