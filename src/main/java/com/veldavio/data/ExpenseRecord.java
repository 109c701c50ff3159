/*
 * Loads one expense row by id and keeps its amount, category ids, account and local date. The
 * superclass constructor drives the load: it runs the SQL from buildQuery, then fillFromCursor
 * fills the fields on first load. On a later reload updateFromCursor overwrites the fields and
 * reports whether anything differed.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;

import com.veldavio.icons.ChangeTracker;

public class ExpenseRecord extends TransRecord {
    /**
     * Give these fields no initialisers. fillFromCursor runs inside the superclass constructor,
     * and initialisers would overwrite its values afterwards.
     */
    public int majorId;
    /**
     * -1 when the expense has no sub category.
     */
    public int subId;
    public int accountId;

    public ExpenseRecord(KeyPath keyPath, Context context, long id) {
        // Passes kind 0, the same kind TransMainSet's query gives rows of EXPENSES_RECORD.
        super(keyPath, context, id, 0);
    }

    @Override
    protected String buildQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT amount, major_type, sub_type, account, ");
        // Converts the stored datetime to local time as five space-separated fields (year, month,
        // day, hour, minute), the text DateTime parses.
        sb.append("strftime('%Y %m %d %H %M', datetime, 'localtime') AS str_date_time");
        // The long id is appended into the SQL text, so the query takes no bound arguments.
        sb.append(" FROM EXPENSES_RECORD WHERE _id=").append(id);

        return sb.toString();
    }

    @Override
    protected void fillFromCursor(Cursor cursor) {
        dateStr = cursor.getString(cursor.getColumnIndex("str_date_time"));
        dateTime = new DateTime(dateStr);
        amount = cursor.getLong(cursor.getColumnIndex("amount"));
        majorId = cursor.getInt(cursor.getColumnIndex("major_type"));
        subId = cursor.getInt(cursor.getColumnIndex("sub_type"));
        accountId = cursor.getInt(cursor.getColumnIndex("account"));
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        ChangeTracker tracker = new ChangeTracker();
        // The tracker is new, so isChanged on the next line reflects only the date string.
        // DateTime is rebuilt only when that string differs.
        dateStr = (String) tracker.compareAndTrack(dateStr, cursor.getString(cursor.getColumnIndex("str_date_time")));
        if (tracker.isChanged())
            dateTime = new DateTime(dateStr);
        amount = tracker.compareAndTrack(amount, cursor.getLong(cursor.getColumnIndex("amount")));
        majorId = tracker.compareAndTrack(majorId, cursor.getInt(cursor.getColumnIndex("major_type")));
        subId = tracker.compareAndTrack(subId, cursor.getInt(cursor.getColumnIndex("sub_type")));
        accountId = tracker.compareAndTrack(accountId, cursor.getInt(cursor.getColumnIndex("account")));

        // True when at least one of the five fields differs from its value before this call.
        return tracker.isChanged();
    }
}
