/*
 * Shared id, name, enabled and system fields for named records, ordered by name through compareTo.
 * copyByValue copies id, name and enabled and clears system, then throws if the source was marked
 * system, after those fields are already overwritten.
 */
package com.veldavio.data;

public abstract class BaseInfo
implements Comparable {
	public int id;
	public String name;
	public boolean enabled;
	public boolean system;
	
	final void copyByValue(BaseInfo origin) {
		if (origin != null) {
			if (origin != this) {
				this.id = origin.id;
				this.name = origin.name;
				this.enabled = origin.enabled;
				this.system = false;
				if (origin.system) {
					throw new RuntimeException("BaseInfo copyByValue() found isSystem=true");
				}
			}
		}
	}
	
	public int compareByName(BaseInfo another) {
		return this.name.compareTo(another.name);
	}
	
	@Override
	public int compareTo(Object another) {
		return compareByName((BaseInfo) another);
	}
	
	public String toString() {
		return this.name;
	}
}
