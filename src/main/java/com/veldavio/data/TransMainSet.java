/*
 * Presents one newest-first list of expense, income and transfer records. It caches only each
 * record's id and kind, and queries the database again when the watcher on "table_all_trans"
 * reports a change. Every public method is synchronised and refreshes first, so size, version and
 * the row ranges all describe the same snapshot. A new version is issued on each requery, so
 * listeners such as TransListLoader rebuild their rows.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * All ordinary records (user_id 1) of the three record tables, newest first. The id list is
 * queried again on the first use after any record table changes ("table_all_trans").
 */
public class TransMainSet extends ObservableObject {
    /**
     * The kind column is 0 for expenses, 1 for income and 2 for transfers, and is passed to
     * loadTrans. Deleted rows are left out, and rows with the same datetime are ordered by _id so
     * the order stays stable.
     */
    private static final String QUERY =
        "SELECT _id, 0 AS kind, datetime FROM EXPENSES_RECORD WHERE user_id=1 AND deleted=0"
        + " UNION ALL SELECT _id, 1 AS kind, datetime FROM INCOME_RECORD WHERE user_id=1 AND deleted=0"
        + " UNION ALL SELECT _id, 2 AS kind, datetime FROM TRANSFER_RECORD WHERE user_id=1 AND deleted=0"
        + " ORDER BY datetime DESC, _id DESC";

    private final Context context;
    private final DataChangeWatcher watcher;
    /**
     * Parallel arrays: ids[i] and kinds[i] describe the record at position i.
     */
    private long[] ids = new long[0];
    private int[] kinds = new int[0];

    public TransMainSet(KeyPath keyPath, Context context) {
        super(keyPath, nextVersion());
        this.context = context;
        this.watcher = new DataChangeWatcher(this, context, "table_all_trans");
    }

    // The watcher starts as notified, so the first call loads the list.
    private void requeryIfChanged() {
        // No query is run unless the watcher has a change to report.
        if (!watcher.consumeNotification()) {
            return;
        }
        Cursor cursor = DataBaseHelper.getInstance(context).rawQuery(QUERY);
        try {
            // Both arrays are sized from the row count, so the loop fills them exactly.
            long[] newIds = new long[cursor.getCount()];
            int[] newKinds = new int[newIds.length];
            for (int i = 0; cursor.moveToNext(); i++) {
                newIds[i] = cursor.getLong(0);
                newKinds[i] = cursor.getInt(1);
            }
            // The fields are replaced only after the cursor has been fully read.
            ids = newIds;
            kinds = newKinds;
        } finally {
            cursor.close();
        }
        // A new version is issued after every requery, even when the same ids came back.
        version = nextVersion();
    }

    /**
     * The number of records in the set.
     */
    @Override
    public synchronized long getSum() {
        // Returns a count of records, not a sum of amounts.
        return getSize();
    }

    @Override
    public synchronized int getSize() {
        requeryIfChanged();
        return ids.length;
    }

    @Override
    public synchronized long getVersion() {
        requeryIfChanged();
        return version;
    }

    /**
     * The TransRecords at positions fromIndex (inclusive) to toIndex (exclusive), clipped to the
     * set.
     */
    @Override
    public synchronized ArrayList queryRange(int fromIndex, int toIndex) {
        requeryIfChanged();
        ArrayList result = new ArrayList();
        TransDataManager manager = TransDataManager.getInstance(context);
        for (int i = Math.max(fromIndex, 0); i < toIndex && i < ids.length; i++) {
            // Each record is loaded one by one through TransDataManager, with its stored kind and
            // null as the second argument.
            result.add(manager.loadTrans(ids[i], null, kinds[i]));
        }
        return result;
    }
}
