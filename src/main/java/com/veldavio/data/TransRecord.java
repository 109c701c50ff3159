/*
 * Base for records read from one database row. The constructor loads the fields through the
 * subclass's query, and reload re-reads them, bumping the version only when something changed.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;

/**
 * Base class of a transaction record loaded from the database.
 */
public abstract class TransRecord extends DataObject {
    protected Context context;    
    public final long id;
    private final String query;
    
    public final int kind;
    public String dateStr;
    public DateTime dateTime;
    public long amount;
    
    public TransRecord(KeyPath keyPath, Context context, long id, int kind) {
        super(keyPath, nextVersion());
        
        this.context = context;
        this.id = id;
        this.kind = kind;
        // buildQuery runs inside this constructor, before subclass field initializers. id and kind
        // are already set, so a subclass query can use them. Subclass fields must not have
        // initializers, or those would overwrite what fillFromCursor stored.
        this.query = buildQuery();
        
        Cursor cursor = null;
        try {
            cursor = DataBaseHelper.getInstance(this.context).rawQuery(query);
            // Any result other than exactly one row leaves the fields at their defaults, such as a
            // null dateStr and a zero amount.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                fillFromCursor(cursor);
            } 
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
    protected void reload() {
        boolean changed = false;
        
        Cursor cursor = null;
        try {
            cursor = DataBaseHelper.getInstance(context).rawQuery(query);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                changed = updateFromCursor(cursor);
            } 
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        if (changed) {
            version = nextVersion();
        }
    }
    
    protected abstract String buildQuery();
    protected abstract void fillFromCursor(Cursor cursor);
    protected abstract boolean updateFromCursor(Cursor cursor);
}
