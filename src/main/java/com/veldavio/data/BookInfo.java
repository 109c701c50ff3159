/*
 * Named book record holding the SystemEngine passed in at construction.
 */
package com.veldavio.data;

public class BookInfo {
	public int id;
	public String name;
	final SystemEngine owner;
	
	public BookInfo(SystemEngine owner) {
		this.owner = owner;
	}
	
	public String toString() {
		return this.name;
	}
}
