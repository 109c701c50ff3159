package com.veldavio.activities;

/**
 * The item contains data which can be sorted via title.
 */
public final class StatementItem implements Comparable {
	/**
	 * The period title
	 */
	public String title;
	/**
	 * The period start timestamp formatted as date time
	 */
	public String startDate;
	/**
	 * The period end timestamp formatted as date time
	 */
	public String endDate;
	/**
	 * The period subtitle
	 */
	public String subtitle;
	/**
	 * Period income total value
	 */
	public long incomeTotal;
	/**
	 * Period expense total value
	 */
	public long expenseTotal;

	/**
	 * Compares the specified item with this item to determine the sort order.
	 * <p>
	 * The <tt>StatementItem</tt> with the latest title is less than 
	 * item with the earlier title. i.e.  <tt>x.compareTo(y)<0</tt>
	 * and <tt>y.compareTo(x)>0</tt> if and only if x has a later
	 * title than y has.
	 * @param   item   the StatementItem to be compared.
	 * @return  a negative integer, zero, or a positive integer as this object
	 *          is greater than, equal to, or less than the specified item.
	 */
	public int compareByTitle(final StatementItem item) {
		// Titles compare as strings. Type 2 titles are zero padded, so their string order matches
		// date order.
		int i = this.title.compareTo(item.title);
		// The sign is inverted so that larger titles sort first: "b" against "a" gives -1.
		return (i > 0 ? -1 : (i < 0 ? 1 : 0));
	}

	/**
     * Compares this object with the specified object for order.
     * Throws <tt>ClassCastException</tt> if the specified object is not
     * a <tt>StatementItem</tt>.
     *
     * @param   o the Object to be compared.
     * @return  a negative integer, zero, or a positive integer as this object
     *          is less than, equal to, or greater than the specified object.
     * @exception ClassCastException the specified object's type prevents it
     * 		  from being compared to this Object.
     * @see #compareByTitle(StatementItem)
     */
	@Override
	public int compareTo(Object o) {
	    // A null title on either side throws NullPointerException.
	    return compareByTitle((StatementItem)o);
	}
	
	/**
	 * Returns a string representation of the item.
	 * @return the title of the item.
	 */
	@Override
	public String toString() {
        // StatementAdapter's row text comes from here, so the title is what each list row shows.
        return title;
    }
}
