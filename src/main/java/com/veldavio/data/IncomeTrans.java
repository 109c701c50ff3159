/*
 * Income record: adds a category id and an account id to TransBase.
 */
package com.veldavio.data;

public class IncomeTrans extends TransBase {
	public int categoryId;
	public int accountId;
}
