/*
 * Row for a list: toString returns the label, so adapters that call it display the label text.
 */
package com.veldavio.data;

import com.veldavio.widget.TransactionType;

public class ListItem {
	public int id;
	public String label;
	public TransactionType kind;
	public TransBase transaction;
	
	@Override
	public String toString() {
	     return label;
	}
}
