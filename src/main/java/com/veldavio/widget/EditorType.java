package com.veldavio.widget;

/**
 * KindSectionView maps each constant to a layout; an unmapped constant makes addEditor throw.
 */
public enum EditorType {
	
	INT_LIST,
	SWITCH_INT_LIST,
	MIN_MAX,
	BUDGET
	
}
