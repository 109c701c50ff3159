/*
 * BaseInfo with no extra fields; copyFrom copies only the base fields.
 */
package com.veldavio.data;

public final class FlagInfo extends BaseInfo {
	
	void copyFrom(FlagInfo origin) {
		super.copyByValue(origin);
	}
}
