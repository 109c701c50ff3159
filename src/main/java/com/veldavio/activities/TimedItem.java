package com.veldavio.activities;

/**
 * The item contains data which can be sorted via time.
 */
public final class TimedItem implements Comparable {
	/**
	 * The item name
	 */
	public String name;
	/**
	 * The item time
	 */
	public long time;
	/**
	 * The item category
	 */
	public String category;
	/**
	 * Income value
	 */
	public int income;
	/**
	 * Expense value
	 */
	public int expense;
	/**
	 * The category id; -1 for a major summed over records without sub category
	 */
	public int id;
	/**
	 * The major category id of such a summed major
	 */
	public int majorId;

	/**
	 * Compares the specified item with this item to determine the sort order.
	 * <p>
	 * The <tt>TimedItem</tt> with the latest time is less than 
	 * item with the earlier time. i.e.  <tt>x.compareTo(y)<0</tt>
	 * and <tt>y.compareTo(x)>0</tt> if and only if x has a later
	 * time than y has.
	 * @param   item   the item to be compared.
	 * @return  a negative integer, zero, or a positive integer as this object
	 *          is greater than, equal to, or less than the specified item.
	 */
	public int compareByTime(final TimedItem item) {
	    // Later time sorts first: 200 against 100 gives -1, so sorting yields newest first.
	    // Comparing instead of subtracting longs avoids overflow when casting to int.
	    return this.time > item.time ? -1 : (this.time < item.time ? 1 : 0);
	}
	
	/**
     * Compares this object with the specified object for order.
     * Throws <tt>ClassCastException</tt> if the specified object is not
     * a <tt>TimedItem</tt>.
     *
     * @param   o the Object to be compared.
     * @return  a negative integer, zero, or a positive integer as this object
     *          is less than, equal to, or greater than the specified object.
     * @exception ClassCastException the specified object's type prevents it
     * 		  from being compared to this Object.
     * @see #compareByTime(TimedItem)
     */
	@Override
	public int compareTo(Object o) {
	    // A non-TimedItem argument throws ClassCastException, and null throws NullPointerException
	    // when its time is read.
	    return compareByTime((TimedItem)o);
	}
	
	/**
	 * Returns a string representation of the item.
	 * <p>
	 * The time is not contained.
	 * @return a string representation of the item.
	 */
	@Override
	public String toString() {
	    // Only the name is returned, so any list showing this item displays the name alone.
	    return name;
	}
}
