package com.veldavio.widget;

import android.view.View;

/**
 * 点击事件监听器。点击后，通知外部处理，指派索引位置的 clickItem
 */
public
interface OnItemClickListener {
	/**
	 * 点击事件回调
	 * 
	 * @param clickItem 被点击的项
	 * @param itemIndex 项索引
	 */
	void onItemClick(View clickItem, int itemIndex);
}
