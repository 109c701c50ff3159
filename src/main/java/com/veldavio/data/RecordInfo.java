/*
 * BaseInfo tied to a book and an account; copyFrom shares both references rather than copying
 * them.
 */
package com.veldavio.data;

public final class RecordInfo extends BaseInfo {
	public BookInfo book;
	public Account account;
	
	void copyFrom(RecordInfo origin) {
		if (origin != null) {
			if (origin != this) {
				super.copyByValue(origin);
				this.book = origin.book;
				this.account = origin.account;
				return;
			}
		}
	}
	
	/**
	 * Shows the name followed by the account's name in parentheses, e.g. "Wallet (X)".
	 */
	public String toString() {
		return String.format("%s (%s)", this.name, this.account.toString());
	}
}
