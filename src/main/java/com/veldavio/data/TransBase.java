/*
 * Fields shared by expense, income and transfer records. clone is Object's shallow copy, so a copy
 * shares the date object and the tagIds list with its source.
 */
package com.veldavio.data;

import java.util.Iterator;
import java.util.List;

public abstract class TransBase implements Cloneable {
	public long id;
	public long amount;
	public DateTime date;	
	public String title;
	public String note;
	public List tagIds;

	/**
	 * tagIds must hold Integer values; a null list throws NullPointerException.
	 */
	public boolean containsTag(int tagId) {
		for (Iterator I = tagIds.iterator(); I.hasNext(); ) {
			int item = (Integer)I.next();
			if (item == tagId)
				return true;
		}
		
		return false;
	}
	
	@Override
	public Object clone() {
		Object o = null;
		
		try {
			o = super.clone();
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return o;
	}
}
