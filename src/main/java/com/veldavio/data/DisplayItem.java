/*
 * One widget entry: a type code that DisplayCycler switches on, and the id it refers to.
 */
package com.veldavio.data;

class DisplayItem {
	final DisplayCycler owner;
	int type;
	int targetId;
	
	DisplayItem(DisplayCycler dc, int type, int targetId) {
		this.owner = dc;
		this.type = type;
		this.targetId = targetId;
	}
}
