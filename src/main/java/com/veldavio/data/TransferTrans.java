/*
 * Transfer record; ScheduledRecord checks toAmount against -2 to choose transfer or exchange
 * wording.
 */
package com.veldavio.data;

public class TransferTrans extends TransBase {
	public int fromAccountId;
	public int toAccountId;
	public long toAmount;
}
