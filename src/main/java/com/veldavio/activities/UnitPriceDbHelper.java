/*
 * Stores unit-price comparison sets in a local SQLite file of two tables: one row per set and one
 * per item, linked by set_id. loadSets rebuilds the list of UnitPriceSet objects from both tables.
 * saveSets deletes everything and writes the list back inside one transaction, using each set's
 * list position as its _id and set_id. That numbering lets loadSets use set_id as a plain list
 * index.
 */
package com.veldavio.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.DataBaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UnitPriceDbHelper extends SQLiteOpenHelper {
    public UnitPriceDbHelper(UnitPriceCompareActivity activity, Context context) {
        // Schema version 2; databases made at version 1 are brought up to date in onUpgrade.
        super(context, "upc.db", null, 2);
        this.activity = activity;
        // The order of these columns fixes the cursor indexes read in loadSets and the order of
        // values written in saveSets.
        columns = "set_id, price, quantity, uindex, loc_lat, loc_lon, loc_addr, note";
    }

    // Convert into data records ArrayList<UnitPriceSet>
    public ArrayList loadSets(SQLiteDatabase db) {
        ArrayList sets = new ArrayList();
        // Sorting by _id keeps list positions equal to the stored ids, which is what lets set_id
        // index the list below.
        Cursor cursor = db.rawQuery("SELECT unit_type, latest_uindex, uniform_uindex " +
                "FROM CMP_SETS ORDER BY _id", null);
        // On an empty table moveToFirst leaves the cursor after the end, so the loop is skipped
        // and an empty list is kept.
        cursor.moveToFirst();
        while (cursor.isAfterLast() != true) {
            int unitTypeIndex = cursor.getInt(0);
            // The unit type is stored as its enum ordinal. Reordering UnitType would change the
            // meaning of stored rows.
            UnitPriceSet ups = new UnitPriceSet(UnitType.values()[unitTypeIndex]);
            ups.latestUindex = cursor.getInt(1);
            ups.uniformUindex = cursor.getInt(2);
            ups.items = new ArrayList();
            sets.add(ups);
            cursor.moveToNext();
        }
        cursor.close();

        // Items are read with no ORDER BY, so their order within a set is whatever order the query
        // returns.
        cursor = db.rawQuery("SELECT " + columns + " FROM CMP_ITEMS", null);
        cursor.moveToFirst();

        while (cursor.isAfterLast() != true) {
            int setIndex = cursor.getInt(0);
            int price = cursor.getInt(1);
            double quantity = cursor.getDouble(2);
            int unitIndex = cursor.getInt(3);
            double latitude = cursor.getDouble(4);
            double longitude = cursor.getDouble(5);
            String address = cursor.getString(6);
            String note = cursor.getString(7);
            UnitPriceItem item = new UnitPriceItem(price, quantity, unitIndex,
                    note, latitude, longitude, address);
            ((UnitPriceSet)sets.get(setIndex)).items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return sets;
    }

    // Save into database
    public boolean saveSets(SQLiteDatabase db, List s) {
        // A null list returns false and leaves the database untouched.
        if (s == null) {
            return false;
        }
        boolean result;
        db.beginTransaction();
        try {
            // The tables are cleared and fully rewritten, so ids are renumbered from 0 on each
            // save.
            db.execSQL("DELETE FROM CMP_SETS");
            db.execSQL("DELETE FROM CMP_ITEMS");
            for (int i = 0; i < s.size(); ++i) {
                UnitPriceSet ups = (UnitPriceSet)s.get(i);
                String sql = "INSERT INTO CMP_SETS (_id, unit_type, latest_uindex, uniform_uindex) VALUES " +
                        String.format("(%d, %d, %d, %d)", i, ups.unitType.ordinal(),
                                ups.latestUindex, ups.uniformUindex);
                db.execSQL(sql);
                for (Iterator iter = ups.items.iterator(); iter.hasNext(); ) {
                    UnitPriceItem item = (UnitPriceItem)iter.next();
                    // The values follow the columns field: set index, price, quantity, unit index,
                    // the location clause, then the note. The note is escaped and quoted.
                    sql = String.format("INSERT INTO CMP_ITEMS (%s) VALUES (%s)",
                            columns, String.format("%d, %d, %s, %d, %s, '%s'",
                                    i, item.price, Double.toString(item.quantity),
                                    item.unitIndex,
                                    DataBaseHelper.locationClause(item.latitude, item.longitude,
                                            item.locationName, false),
                                    DataBaseHelper.escapeSql(item.note)));
                    db.execSQL(sql);
                }
            }
            // If an SQLiteException stops the loop, this mark is never set, so endTransaction
            // rolls back and the old rows stay.
            db.setTransactionSuccessful();
            result = true;
        } catch (SQLiteException e) {
            Log.e("UnitPriceCompareActivity", "saveCmpSets() failed");
            result = false;
        }
        db.endTransaction();

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets the version 2 schema at once, including uniform_uindex, so
        // onUpgrade is not needed for it.
        try {
            db.execSQL("CREATE TABLE CMP_SETS (_id integer, unit_type integer, " +
                    "latest_uindex integer, uniform_uindex integer)");
            db.execSQL("CREATE TABLE CMP_ITEMS (set_id integer, price integer, " +
                    "quantity real, uindex integer, loc_lat real, loc_lon real, " +
                    "loc_addr text, note text)");
        } catch (SQLiteException e) {
            // A failure here only shows a toast, so the tables may be missing when later queries
            // run.
            Toast.makeText(activity, activity.getText(R.string.g_err_database).toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("UnitPriceCompareActivity", String.format("onUpgrade: v%d to v%d", oldVersion, newVersion));
        // Version 1 lacked uniform_uindex; existing sets get -1, which means no uniform display
        // unit.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE CMP_SETS ADD uniform_uindex INTEGER DEFAULT -1");
        }
    }

    final UnitPriceCompareActivity activity;
    private final String columns;
}
