/*
 * BaseInfo with an extra integer code; copyFrom copies the base fields then code, and does nothing
 * for null or itself.
 */
package com.veldavio.data;

public final class CodeInfo extends BaseInfo {
	public int code;
	
	void copyFrom(CodeInfo origin) {
		if (origin != null) {
			if (origin != this) {
				super.copyByValue(origin);
				this.code = origin.code;
				return;
			}
		}
	}
}
