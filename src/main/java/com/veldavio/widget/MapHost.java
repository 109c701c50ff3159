package com.veldavio.widget;

import android.os.Bundle;

/**
 * 地图主机接口
 */
public
interface MapHost {
	/**
	 * 恢复状态
	 * 
	 * @param state 状态包
	 */
	void onRestore(Bundle state);

	/**
	 * 设置卫星试图
	 * 
	 * @param satellite 是否启用卫星试图
	 */
	void setSatellite(boolean satellite);

	/**
	 * 是否卫星模式
	 * 
	 * @return 是/否
	 */
	boolean isSatellite();

	/**
	 * 标记到选定位置
	 * 
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	void markLocation(double x, double y);

	/**
	 * 移动标记
	 * 
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	void moveTo(double x, double y);
}
