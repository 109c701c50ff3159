/*
 * Carries an editor's integer type and an optional payload, which starts as null.
 */
package com.veldavio.widget;

public class EditorConfig {
	
	public int type;
	public Object payload;
	
	public EditorConfig(int t)
	{
		type = t;
		payload = null;
	}

}
