/*
 * Expense record: adds category, sub-category, account, location, address and a flag to TransBase.
 */
package com.veldavio.data;

public class ExpenseTrans extends TransBase {
	public int categoryId;
	public int subCategoryId;
	public int accountId;
	public double longitude;
	public double latitude;
	public boolean flagged;
	public String address;
}
