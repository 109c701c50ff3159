/*
 * Process-wide registry that resolves key paths to transaction objects. It reuses the object
 * already attached to a path, or builds a new one. A KeyTrie maps path patterns to route codes,
 * and createTrans turns a matched code into the right record type, using the wildcard as the id.
 * Lookup and creation run under the shared LOCK, so one path does not get two objects.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class TransDataManager {
    /**
     * Guards the check-then-create sequence in loadTrans and getOrCreateTrans; because it is
     * public, other code can synchronize on it too.
     */
    public static final Object LOCK = new Object();
    
    /**
     * KeyPath constants
     */
    private static final KeyPath EXPENSE_PATH = KeyPath.parse("/trans/expense/item");
    private static final KeyPath INCOME_PATH = KeyPath.parse("/trans/income/item");
    private static final KeyPath TRANSFER_PATH = KeyPath.parse("/trans/transfer/item");
    
    private static final int MAIN_SETTING = 0;
    private static final int ACTION_ITEMS = 100;
    
    private static TransDataManager instance = null;
    
    private KeyTrie routes;
    private Context context;
    
    /**
     * The first caller's context is kept for the life of the singleton; context arguments on later
     * calls are ignored.
     */
    public static synchronized TransDataManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new TransDataManager(context); 
        }
        return instance;
    }
    
    private TransDataManager(Context context) {
        this.context = context;
        
        routes = new KeyTrie();
        
        routes.put("/trans/mainset", MAIN_SETTING);
        routes.put("/trans/expense/item/*", ACTION_ITEMS);
        routes.put("/trans/income/item/*", ACTION_ITEMS + 1);
        routes.put("/trans/transfer/item/*", ACTION_ITEMS + 2);
    }
    
    private DataObject createTrans(KeyPath keyPath) {
        DataObject object;
        long id;
        
        // An unmatched path throws instead of returning null. For /trans/income/item/42 the income
        // route applies, wildcard 0 is 42, and an IncomeRecord with id 42 is built.
        switch(routes.match(keyPath)) {
        case MAIN_SETTING:
            object = new TransMainSet(keyPath, context);
            break;
            
        case ACTION_ITEMS:
            id = routes.getWildcardLong(0);
            object = new ExpenseRecord(keyPath, context, id);
            break;
            
        case ACTION_ITEMS+1:
            id = routes.getWildcardLong(0);
            object = new IncomeRecord(keyPath, context, id);
            break;
            
        case ACTION_ITEMS+2:
            id = routes.getWildcardLong(0);
            object = new TransferRecord(keyPath, context, id);
            break;
            
        default:
            throw new RuntimeException("bad path: " + keyPath);
        }
        
        return object;
    }
    
    /**
     * If there is a TransRecord cached, just reload it from database and reuse,
     * otherwise create a TransRecord object.
     * 
     * @return the TransRecord object that wrapped the retrieved data encapsulation
     */
    public TransRecord loadTrans(long id, Cursor cursor, int kind) {
        // kind uses the same 0, 1, 2 numbering as the record kinds; TransferRecord passes 2.
        KeyPath path;
        switch(kind) {
        case 0:     // expense
            path = EXPENSE_PATH.child(id);
            break;
        case 1:     // income
            path = INCOME_PATH.child(id);
            break;
        case 2:     // transfer
            path = TRANSFER_PATH.child(id);
            break;
        default:
            path = null;
        }
        
        TransRecord object;
        
        // A cached record is refreshed in place, so every holder of that object sees the new
        // values; its version moves only if a column changed.
        synchronized(LOCK) {
            object = (TransRecord) getCachedTrans(path);
            if (object == null) {
                object = (TransRecord) createTrans(path);
            } else {
                object.reload();
            }
            
            return object;
        }
    }
    
    /**
     * Reads back the object that the DataObject constructor attached to this path through
     * setObject.
     */
    public DataObject getCachedTrans(KeyPath keyPath) {
        return keyPath.getObject();
    }
    
    public DataObject getTransByPath(String path) {
        return getOrCreateTrans(KeyPath.parse(path));
    }
    
    public DataObject getOrCreateTrans(KeyPath keyPath) {
        synchronized(LOCK) {
            DataObject object = keyPath.getObject();
            if (object == null) {
                // Creation failures are logged and turned into a null result instead of being
                // propagated.
                try {
                    object = createTrans(keyPath);
                    if (object == null) {
                        Log.w("TransDataManager", "cannot create transaction object: "+keyPath);
                    }
                } catch (Throwable t) {
                    Log.w("TransDataManager", "exception in creating transaction object: "+keyPath, t);
                    object = null;
                }
            }
            return object;
        }
    }
    
    public ObservableObject getObservableByPath(String path) {
        // Throws ClassCastException if the object at the path is not an ObservableObject; a failed
        // creation yields null.
        return (ObservableObject) getTransByPath(path);
    }
}
