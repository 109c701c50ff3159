package com.veldavio.widget;

import android.view.View;

/**
 * 控件点击事件监听器
 */
public
interface OnViewClickCallback {
	/**
	 * 控件点击事件回调
	 * 
	 * @param clickItem 被点击的项
	 */
	void onViewClick(View clickItem);
}
