/*
 * Transfer record that loads the amount, the target amount, the two accounts and the local date
 * and time of one TRANSFER_RECORD row. On reload it reports whether any of these changed.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;

import com.veldavio.icons.ChangeTracker;

public class TransferRecord extends TransRecord {
    public int fromAccount;
    public int toAccount;
    public long amountTo;

    public TransferRecord(KeyPath keyPath, Context context, long id) {
        // Kind 2 matches the transfer case in TransDataManager.loadTrans.
        super(keyPath, context, id, 2);
    }

    @Override
    protected String buildQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT amount, from_account, to_account, amount_to, ");
        // The '%Y %m %d %H %M' pattern yields the space-separated local time that DateTime(String)
        // parses.
        sb.append("strftime('%Y %m %d %H %M', datetime, 'localtime') AS str_date_time");
        sb.append(" FROM TRANSFER_RECORD WHERE _id=").append(id);
        
        return sb.toString();
    }
    
    @Override
    protected void fillFromCursor(Cursor cursor) {
        dateStr = cursor.getString(cursor.getColumnIndex("str_date_time"));
        dateTime = new DateTime(dateStr);
        amount = cursor.getLong(cursor.getColumnIndex("amount"));
        amountTo = cursor.getLong(cursor.getColumnIndex("amount_to"));
        fromAccount = cursor.getInt(cursor.getColumnIndex("from_account"));
        toAccount = cursor.getInt(cursor.getColumnIndex("to_account"));
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        ChangeTracker tracker = new ChangeTracker();
        dateStr = (String) tracker.compareAndTrack(dateStr, cursor.getString(cursor.getColumnIndex("str_date_time")));
        // At this point only the date string has passed through the tracker, so the DateTime is
        // rebuilt only when the date text changed; the other fields take whatever compareAndTrack
        // returns.
        if (tracker.isChanged())
            dateTime = new DateTime(dateStr);
        amount = tracker.compareAndTrack(amount, cursor.getLong(cursor.getColumnIndex("amount")));
        amountTo = tracker.compareAndTrack(amountTo, cursor.getLong(cursor.getColumnIndex("amount_to")));
        fromAccount = tracker.compareAndTrack(fromAccount, cursor.getInt(cursor.getColumnIndex("from_account")));
        toAccount = tracker.compareAndTrack(toAccount, cursor.getInt(cursor.getColumnIndex("to_account")));
        
        return tracker.isChanged();
    }
}
