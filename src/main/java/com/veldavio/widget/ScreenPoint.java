/*
 * Mutable holder for a float screen position plus integer offsets, with three static mode values
 * from 0 to 2.
 */
package com.veldavio.widget;

class ScreenPoint {
	
	public float posX;
	public float posY;
	
	public int offsetX = 0;
	public int offsetY = 0;
	
	public static int MODE_NONE = 0;
	public static int MODE_FIRST = 1;
	public static int MODE_SECOND = 2;
	
	public ScreenPoint(float x, float y)
	{
		posX = x;
		posY = y;
	}

}
