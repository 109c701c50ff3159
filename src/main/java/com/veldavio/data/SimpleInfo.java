package com.veldavio.data;

public final class SimpleInfo extends BaseInfo {
	
	/**
	 * Copies BaseInfo fields only; a system origin throws there.
	 */
	void copyFrom(SimpleInfo origin) {
		super.copyByValue(origin);
	}
}
