/*
 * Base class for both holders; reusable is true for group holders and false for child holders.
 */
package com.veldavio.activities;

class UnitPriceViewHolder {
	final UnitPriceAdapter adapter;
	boolean reusable;
	
	UnitPriceViewHolder(UnitPriceAdapter adapter) {
		this.adapter = adapter;
	}
}
