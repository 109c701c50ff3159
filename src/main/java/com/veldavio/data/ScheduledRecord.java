/*
 * A transaction set to recur, with start date, kind, repeat unit and count, end date, mode,
 * reminder lead days, an enabled flag and a template transaction. describe and getDescription
 * build display text by casting the transaction according to its kind and looking up names through
 * SystemEngine. computeReminderDate moves the start back by reminderDays. compareTo puts active
 * records before expired ones, then orders by formatted start. isSameAs compares the stored
 * fields.
 */
package com.veldavio.data;

import android.content.Context;

import com.veldavio.R;
import com.veldavio.widget.TransactionType;

import java.util.Calendar;

/**
 * Natural order is compareByDate, with expired records after active ones.
 */
public class ScheduledRecord implements Comparable {
	public int id;
	public DateTime startDate;	
	public TransactionType kind;
	public RepeatUnit repeatUnit;
	public int repeatTimes;
	public DateTime endDate;
	public ScheduleMode saveMode;
	/**
	 * 0 means no reminder, and computeReminderDate then returns null.
	 */
	public int reminderDays;
	public boolean enabled;
			
	/**
	 * The concrete class must match kind, or the casts in the description methods throw
	 * ClassCastException.
	 */
	public TransBase transaction;
	
	
	/**
	 * Static form that takes the kind and transaction directly rather than this record's fields.
	 */
	public static String describe(Context context, TransactionType kind, TransBase trans) {
		SystemEngine engine = SystemEngine.getInstance(context);
		CodeInfo sub = null;
		String detail = "", category = "";
		
		switch(kind) {
			case EXPENSE:
			{
				ExpenseTrans t = (ExpenseTrans)trans;
				// A subCategoryId of -1 falls back to the major category name.
				if (t.subCategoryId != -1) {
					sub = engine.getSub(t.subCategoryId);
					category = sub.name;
				} else {
					category = engine.getMajor(t.categoryId).name;
				}
				
				// The account object itself fills a %s slot, so its toString supplies the text.
				detail = String.format(context.getText(R.string.predefined_rec_desc_exp_inc).toString(), 
									AmountFormat.formatAmount(t.amount), 
									category,
									engine.getAccount(t.accountId));
				break;
			}
			case INCOME:
			{
				IncomeTrans t = (IncomeTrans)trans;
				detail = String.format(context.getText(R.string.predefined_rec_desc_exp_inc).toString(), 
									AmountFormat.formatAmount(t.amount), 
									engine.getIncome(t.categoryId),
									engine.getAccount(t.accountId));
				break;
			}
			case TRANSFER:
			{
				TransferTrans t = (TransferTrans)trans;
				
				// A toAmount of -2 selects the single-amount transfer text; any other value uses
				// the exchange text with both amounts.
				if (t.toAmount == -2) {
					detail = String.format(context.getText(R.string.predefined_rec_desc_trf).toString(), 
										AmountFormat.formatAmount(t.amount), 
										engine.getAccount(t.fromAccountId),
										engine.getAccount(t.toAccountId));
				} else {				
					detail = String.format(context.getText(R.string.predefined_rec_desc_exchange).toString(), 
										AmountFormat.formatAmount(t.amount), 
										engine.getAccount(t.fromAccountId),
										AmountFormat.formatAmount(t.toAmount),
										engine.getAccount(t.toAccountId));
				}
				break;
			}
		}
		
		return detail;
	}
	
	/**
	 * Example: a January 2 start with reminderDays 5 gives December 28 of the previous year. Hour
	 * and minute are copied from startDate, and negative values move the date forward.
	 */
	public DateTime computeReminderDate() {
		DateTime reminder;
		
		if (reminderDays == 0) {
			reminder = null;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, startDate.getYear());
			// DateTime months are 1-based, while Calendar months are 0-based.
			cal.set(Calendar.MONTH, startDate.getMonth() - 1);
			cal.set(Calendar.DAY_OF_MONTH, startDate.getDay());			
			// makes the calendar recompute its fields before the subtraction
			cal.get(Calendar.YEAR);
			cal.add(Calendar.DAY_OF_YEAR, -reminderDays);
			reminder = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
					cal.get(Calendar.DAY_OF_MONTH), startDate.getHour(), startDate.getMinute());				
		}
		
		return reminder;
	}
	
	public String getDescription(Context context, DateTime date) {
		SystemEngine engine = SystemEngine.getInstance(context);
		String detail = "";
		CodeInfo sub;
				
		switch(kind) {
			case EXPENSE:
			{
				ExpenseTrans t = (ExpenseTrans)transaction;
				
				String category;
				if (t.subCategoryId != -1) {
					sub = engine.getSub(t.subCategoryId);
					category = sub.name;
				}
				else {
					category = engine.getMajor(t.categoryId).name;
				}
				
				// Unlike describe, amounts here go through the account's own formatAmount.
				detail = String.format("%s, %s", 
										engine.getAccount(t.accountId).account.formatAmount(t.amount),
										category);
				break;
			}
			case INCOME:
			{
				IncomeTrans t = (IncomeTrans)transaction;
				
				detail= String.format("%s, %s",
									engine.getAccount(t.accountId).account.formatAmount(t.amount),
									engine.getIncome(t.categoryId));
				break;
			}
			case TRANSFER:
			{
				TransferTrans t = (TransferTrans)transaction;
				
				if (t.toAmount == -2) {
					detail = String.format(context.getText(R.string.scheduled_rec_notify_trf).toString(), 
							engine.getAccount(t.fromAccountId).account.formatAmount(t.amount),
							engine.getAccount(t.fromAccountId).name,
							engine.getAccount(t.toAccountId).name);
				} else {		
					detail = String.format(context.getText(R.string.scheduled_rec_notify_exchange).toString(), 
							engine.getAccount(t.fromAccountId).account.formatAmount(t.amount),
							engine.getAccount(t.fromAccountId).name, 							
							engine.getAccount(t.toAccountId).account.formatAmount(t.toAmount),
							engine.getAccount(t.toAccountId).name);					
				}
				break;				
			}
		}		
		
		// With a null date, startDate is used; the result reads "date, detail".
		if (date == null)
			date = startDate;
		return date.formatDate() + ", " + detail;
	}
	
	public int compareByDate(ScheduledRecord other) {
		// Records with the same expired status order by their formatted start date and time.
		if (!this.isExpired() && !other.isExpired()
				|| this.isExpired() && other.isExpired())
			return this.startDate.formatDateTime().compareTo(other.startDate.formatDateTime());
		else
			return this.isExpired() ? 1 : -1;
	}
	
	public boolean isExpired() {
		// Negative repeatTimes, or positive repeatTimes with endDate before startDate, counts as
		// expired. 0 never does.
		return repeatTimes < 0 || repeatTimes > 0 && endDate != null && DateTime.isBefore(endDate, startDate);
	}
	
	public boolean isSameAs(ScheduledRecord other) {
		// The same reference short-circuits to true. The transaction is compared by id only, and
		// endDate and repeatUnit only when repeatTimes is positive.
		return this == other ||
			id == other.id &&
			saveMode == other.saveMode &&
			reminderDays ==  other.reminderDays &&
			DateTime.isSameDateTime(startDate, other.startDate) &&
			kind == other.kind &&
			transaction.id == other.transaction.id &&
			repeatTimes == other.repeatTimes &&
			(repeatTimes <= 0 || (repeatUnit == other.repeatUnit) && DateTime.isSameDateTime(endDate, other.endDate));		
	}

	@Override
	public int compareTo(Object another) {
		// A non-ScheduledRecord argument throws ClassCastException.
		return this.compareByDate((ScheduledRecord)another);
	}		
}
