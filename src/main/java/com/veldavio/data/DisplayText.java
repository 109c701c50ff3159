/*
 * Title, detail text and color int filled in by DisplayCycler.buildDisplay.
 */
package com.veldavio.data;

public class DisplayText {
	public String title;
	public String detail;
	public int color;
}
