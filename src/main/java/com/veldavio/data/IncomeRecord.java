/*
 * Loads one income row by id and keeps its amount, income category, account and local date. The
 * superclass constructor runs the SQL from buildQuery and hands the row to fillFromCursor.
 * updateFromCursor refreshes the same fields later and reports whether any of them changed.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;

import com.veldavio.icons.ChangeTracker;

public class IncomeRecord extends TransRecord {
    /**
     * Give these fields no initialisers. fillFromCursor runs inside the superclass constructor,
     * and initialisers would overwrite its values afterwards.
     */
    public int categoryId;
    public int accountId;

    public IncomeRecord(KeyPath keyPath, Context context, long id) {
        // Kind 1 matches the kind TransMainSet's query gives rows of INCOME_RECORD.
        super(keyPath, context, id, 1);
    }

    @Override
    protected String buildQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT amount, income_type, account, ");
        // Converts the datetime to local time as "year month day hour minute", the text DateTime
        // parses.
        sb.append("strftime('%Y %m %d %H %M', datetime, 'localtime') AS str_date_time");
        sb.append(" FROM INCOME_RECORD WHERE _id=").append(id);

        return sb.toString();
    }

    @Override
    protected void fillFromCursor(Cursor cursor) {
        dateStr = cursor.getString(cursor.getColumnIndex("str_date_time"));
        dateTime = new DateTime(dateStr);
        amount = cursor.getLong(cursor.getColumnIndex("amount"));
        // The income_type column is kept as categoryId.
        categoryId = cursor.getInt(cursor.getColumnIndex("income_type"));
        accountId = cursor.getInt(cursor.getColumnIndex("account"));
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        ChangeTracker tracker = new ChangeTracker();
        // The tracker is new here, so isChanged on the next line reflects only the date. DateTime
        // is rebuilt only when the string differs.
        dateStr = (String) tracker.compareAndTrack(dateStr, cursor.getString(cursor.getColumnIndex("str_date_time")));
        if (tracker.isChanged())
            dateTime = new DateTime(dateStr);
        amount = tracker.compareAndTrack(amount, cursor.getLong(cursor.getColumnIndex("amount")));
        categoryId = tracker.compareAndTrack(categoryId, cursor.getInt(cursor.getColumnIndex("income_type")));
        accountId = tracker.compareAndTrack(accountId, cursor.getInt(cursor.getColumnIndex("account")));

        // True when at least one of the four fields differs from its earlier value.
        return tracker.isChanged();
    }
}
