/*
 * Holds an id and a name; formatAmount writes the amount through AmountFormat and appends the name
 * after it.
 */
package com.veldavio.data;

public class Account {
	public int id;
	public String name;
	
	public String formatAmount(long amount) {
		return String.format("%s %s", AmountFormat.formatAmount(amount), this.name);
	}
	
	public String toString() {
		return this.name;
	}
}
