/*
 * BaseInfo carrying a list of items; copyFrom shares the same list object instead of copying its
 * elements.
 */
package com.veldavio.data;

import java.util.List;

public final class ListInfo extends BaseInfo {
	public List items;
	
	void copyFrom(ListInfo origin) {
		if (origin != null) {
			if (origin != this) {
				super.copyByValue(origin);
				this.items = origin.items;
				return;
			}
		}
	}
}
