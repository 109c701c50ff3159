package com.veldavio.widget;

import android.view.View;

/**
 * 右侧插件点击事件监听器
 */
public
interface RightWidgetItemClickListener {
	/**
	 * 右侧插件点击事件回调
	 * 
	 * @param clickItem 被点击的项
	 */
	void onRightWidgetItemClick(View clickItem);
}
