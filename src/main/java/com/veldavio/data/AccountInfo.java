/*
 * Plain holder for one account's balance row as AccountCache loads it.
 */
package com.veldavio.data;

public final class AccountInfo {
	public long startAmount;
	public DateTime date;
	public boolean checked;
	public long limitAmount;
	public long changeAmount;
	public boolean overLimit;
}
