/*
 * Manages the app's single SQLite database file through a process-wide singleton. getInstance
 * builds the helper once: it copies a template database from the assets when no readable file
 * exists, opens the file read-write into the static database field, and upgrades any schema older
 * than version 10 after trying to copy a backup to external storage. All other methods send
 * hand-built SQL through that shared handle. Expense writes also adjust cached period totals and
 * category budget sums, and record writes pass balance changes through adjustAccountBalance,
 * noting each change in the caller's TotalsSnapshot. Bundle filters become WHERE clauses for
 * searches, reports and CSV export.
 */
package com.veldavio.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.veldavio.R;
import com.veldavio.activities.StatementItem;
import com.veldavio.activities.TimedItem;
import com.veldavio.widget.VeldaVioWidgetProvider;
import com.veldavio.widget.QuickAddAction;
import com.veldavio.widget.TransactionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper but leaves onCreate and onUpgrade empty. Creation and schema upgrades
 * are done by hand in the constructor, which opens the file from the app's files directory through
 * getFileStreamPath instead of going through the helper's own open calls.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
   /**
    * Set in the constructor from the caller's application context. upgradeV3, backupBeforeUpdate,
    * backupToSdCard, exportCsv and every SystemEngine lookup read it.
    */
   private static Context appContext;
   // header written in front of backup copies and checked when a database file is copied in
   private static final byte[] FILE_MARK = new byte[]{0, 2, 4, 8, 12, 18, 24, 32};
   /**
    * The instance handed out by getInstance. deleteDatabase and restoreFromSdCard close it and set
    * it to null, so the next getInstance call builds a fresh helper and reopens the file.
    */
   private static DataBaseHelper dataBaseHelper = null;
   /**
    * The one read-write handle that every instance query and write goes through. The constructor
    * opens it and close sets it back to null.
    */
   private static SQLiteDatabase database = null;

   /**
    * Runs the whole startup sequence in order: make sure a file exists, open it, read db_version
    * from SYSTEM_INFO, and below 10 back the file up and upgrade it in one transaction. Every
    * failure propagates out of the constructor, and getInstance turns it into a null instance, so
    * a later call starts the sequence again.
    */
   private DataBaseHelper(Context context) throws IOException {
      super(context, "vault.a", (CursorFactory)null, 10);
      // Keeps the application context rather than the one passed in, so the static field does not
      // hold on to a short-lived context such as an activity.
      appContext = context.getApplicationContext();

      try {
         // Copies the asset template only when the file cannot be opened read-only. The exception
         // is rethrown so getInstance sees the failure instead of a helper with no file.
         createDatabaseIfMissing(context);
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "Create database failed.");
         throw ex;
      }

      try {
         // Opens the same path that createDatabaseIfMissing checked and stores it in the static
         // handle that all instance methods use.
         database = SQLiteDatabase.openDatabase(context.getFileStreamPath("vault.a").getAbsolutePath(), (CursorFactory)null, SQLiteDatabase.OPEN_READWRITE);
      } catch (SQLException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "Open Datebase failed.");
         throw ex;
      }

      // SYSTEM_INFO must hold at least one row; only the first row's db_version is read. Example:
      // a file at version 7 goes through upgradeV8, upgradeV9 and upgradeV10 inside
      // upgradeDatabase.
      Cursor cursor = database.rawQuery("SELECT db_version FROM SYSTEM_INFO", (String[])null);
      cursor.moveToFirst();
      int dbVersion = cursor.getInt(0);
      cursor.close();
      // Files at version 10 or higher are left as they are. The backup is taken before the upgrade
      // starts, so the pre-upgrade file can still be on external storage if the upgrade fails. A
      // failed backup is only logged and the upgrade goes ahead anyway.
      if (dbVersion < 10) {
         backupBeforeUpdate();
         if (!upgradeDatabase(database, dbVersion)) {
            throw new RuntimeException("DataBaseHelper update old DB failed");
         }
      }

   }

   // user defined entries get ids from 5000 upwards
   private int nextCustomId(DataType dataType) {
      String tableName = tableName(dataType);
      int nextId = 5000;
      // Reads every user-1 id of the table in ascending order and takes the last one. The result
      // is one past the largest id, but never below 5000. Examples: ids 3, 12 and 5007 give 5008;
      // ids 3 and 12 give 5000; an empty table gives 5000.
      Cursor cursor = database.rawQuery(String.format("SELECT _id from %s WHERE user_id=%d ORDER BY _id", tableName, Integer.valueOf(1)), null);
      if(cursor.getCount() > 0) {
         cursor.moveToLast();
         int lastId = cursor.getInt(0);
         if(lastId >= nextId) {
            nextId = lastId + 1;
         }
      }

      cursor.close();
      return nextId;
   }

   private static int boolToInt(boolean value) {
      return value?1:0;
   }

   /**
    * Selects one record's columns in a fixed order per record type. readExpense, readIncome and
    * readTransfer, as well as the update and delete paths, read those columns by position. The
    * stored julian day datetime comes back as a local-time 'YYYY mm dd HH MM' string. accountId is
    * used as the user_id, so user 0 reaches the transaction copies behind templates and schedules.
    * dataType must be one of the three record kinds. The cursor is left on its first row and has
    * no rows when the id does not exist.
    */
   private Cursor queryRecordDetail(int accountId, DataType dataType, long id) {
      String columns = null;
      switch(dataType) {
      case REC_EXPENSE:
         // In the expense layout, amount is at 0, date at 1, major and sub category at 2 and 3,
         // account at 4, tags at 5 to 7, note at 8, the three location columns at 9 to 11, picture
         // at 12 and count_in_bgt at 13.
         columns = "amount, strftime(\'%Y %m %d %H %M\', datetime, \'localtime\'), major_type, sub_type, account, tag_0, tag_1, tag_2, note, loc_lat, loc_long, loc_address, picture, count_in_bgt";
         break;
      case REC_INCOME:
         // In the income layout, account is at 3, tags at 4 to 6, note at 7 and picture at 8.
         columns = "amount, strftime(\'%Y %m %d %H %M\', datetime, \'localtime\'), income_type, account, tag_0, tag_1, tag_2, note, picture";
         break;
      case REC_TRANSFER:
         // In the transfer layout, the from and to accounts are at 2 and 3, and amount_to comes
         // after the note at index 8. That is why updateTransfer and deleteRecord read it from 8.
         columns = "amount, strftime(\'%Y %m %d %H %M\', datetime, \'localtime\'), from_account, to_account, tag_0, tag_1, tag_2, note, amount_to, picture";
      }

      // user_id comes from the accountId parameter here, unlike idClause, which always uses 1.
      String whereClause = String.format("user_id=%d AND _id=%d", accountId, id);
      Cursor cursor = database.rawQuery(String.format("SELECT %s FROM %s WHERE %s", columns, tableName(dataType), whereClause), null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Maps a positioned cursor row in the expense column order of queryRecordDetail into a new
    * ExpenseTrans. exportCsv's expense query uses the same order. The row carries no id, so
    * callers that need one set transaction.id themselves.
    */
   public static ExpenseTrans readExpense(Cursor cursor) {
      ExpenseTrans expenseRecord = new ExpenseTrans();
      expenseRecord.amount = cursor.getLong(0);
      expenseRecord.date = new DateTime(cursor.getString(1));
      expenseRecord.categoryId = cursor.getInt(2);
      expenseRecord.subCategoryId = cursor.getInt(3);
      expenseRecord.accountId = cursor.getInt(4);
      expenseRecord.tagIds = new ArrayList();

      // Empty tag slots hold -1, as written by tagValues, so only real ids are collected. Example:
      // slots 4, -1, -1 give the list [4].
      for(int idx = 5; idx < 8; ++idx) {
         int tagId = cursor.getInt(idx);
         if(tagId != -1) {
            expenseRecord.tagIds.add(Integer.valueOf(tagId));
         }
      }

      expenseRecord.note = cursor.getString(8);
      // Columns 9 to 12 (loc_lat, loc_long, loc_address, picture) go to latitude, longitude,
      // address and title. The insert and update paths write the same fields back to the same
      // columns.
      expenseRecord.latitude = cursor.getDouble(9);
      expenseRecord.longitude = cursor.getDouble(10);
      expenseRecord.address = cursor.getString(11);
      // A NULL loc_address becomes an empty string. exportCsv relies on this when it calls
      // address.length().
      if(expenseRecord.address == null) {
         expenseRecord.address = "";
      }

      expenseRecord.title = cursor.getString(12);
      // count_in_bgt is read into flagged, and intToBool treats only the value 1 as true.
      expenseRecord.flagged = intToBool(cursor.getInt(13));
      return expenseRecord;
   }

   /**
    * Builds the singleton lazily under the class lock. When construction fails for any reason, it
    * logs the failure and returns null, and the next call tries again from scratch, so callers
    * must handle a null result.
    */
   public static synchronized DataBaseHelper getInstance(Context context) {
      if(dataBaseHelper == null) {
         try {
            dataBaseHelper = new DataBaseHelper(context);
         } catch (Exception ex) {
            dataBaseHelper = null;
            Log.e("VeldaVioTag/DataBaseHelper", "Error, getDBHelper() Failed!");
         }
      }

      return dataBaseHelper;
   }

   /**
    * Restores in stages. First the backup file is copied into a private 'restore' file while its
    * FILE_MARK header is checked. Then the copy is opened and brought to version 10. Only then is
    * the live helper closed and the copy put in place of the main file. Copy problems return
    * FILE_DAMAGED or SDCARD_ERROR, and a newer version or a failed upgrade deletes the copy first.
    * The live database is not touched until the copy has passed every check.
    */
   public static BackupResult restoreFromSdCard(Context context, String filePath) {
      BackupResult backupResult;
      File backupFile = context.getFileStreamPath("restore");
      if(!Environment.getExternalStorageState().equals("mounted")) {
         Log.e("VeldaVioTag/DataBaseHelper", "restoreDBFromSDCard() SD card is not ready");
         backupResult = BackupResult.SDCARD_ERROR;
      } else {
         try {
            File sourceFile = new File(filePath);
            // CHECK_MARK makes copyDatabaseFile reject a file whose first bytes differ from
            // FILE_MARK and leave those bytes out of the copy, so the restore file is a plain
            // SQLite file.
            if(!copyDatabaseFile(context, false, sourceFile.getAbsolutePath(), backupFile.getAbsolutePath(), MarkType.CHECK_MARK)) {
               return BackupResult.FILE_DAMAGED;
            }
         } catch (Exception ex) {
            Log.e("VeldaVioTag/DataBaseHelper", "restoreDBFromSDCard() SD card read failed");
            return BackupResult.SDCARD_ERROR;
         }

         SQLiteDatabase db;
         try {
            db = SQLiteDatabase.openDatabase(backupFile.getAbsolutePath(), (CursorFactory)null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = db.rawQuery("SELECT db_version FROM SYSTEM_INFO", (String[])null);
            cursor.moveToFirst();
            int nDBVer = cursor.getInt(0);
            cursor.close();
            // Older data is upgraded inside the copy, not in the live file. A file whose version
            // is higher than the 10 this code writes is refused.
            if(nDBVer < 10) {
               if(!upgradeDatabase(db, nDBVer)) {
                  db.close();
                  backupFile.delete();
                  return BackupResult.DB_ERROR;
               }
            } else if(nDBVer > 10) {
               db.close();
               Log.e("VeldaVioTag/DataBaseHelper", "restoreDBFromSDCard() found higher version DB data");
               backupFile.delete();
               return BackupResult.HIGHER_DB_VERSION;
            }
         } catch (SQLiteException ex) {
            backupFile.delete();
            return BackupResult.FILE_DAMAGED;
         }

         db.close();
         // The live helper and its static handle are closed before the file is replaced. The next
         // getInstance call then opens the restored file.
         if(dataBaseHelper != null) {
            dataBaseHelper.close();
            dataBaseHelper = null;
         }

         File finalFile = context.getFileStreamPath("vault.a");
         finalFile.delete();
         // Deleting first clears the main path, so the rename can move the checked copy onto it.
         backupFile.renameTo(finalFile);
         backupResult = BackupResult.SUCCEED;
      }

      return backupResult;
   }

   /**
    * Maps a TransactionType to the DataType of its record table. Any value other than the three
    * listed gives null.
    */
   private static DataType toDbTable(TransactionType type) {
      DataType dt = null;
      switch(type) {
      case EXPENSE:
         dt = DataType.REC_EXPENSE;
         break;
      case INCOME:
         dt = DataType.REC_INCOME;
         break;
      case TRANSFER:
         dt = DataType.REC_TRANSFER;
      }

      return dt;
   }

   /**
    * Builds the values for loc_lat, loc_long and loc_address, either as a value list or, with
    * useAs, as SET assignments. Example: 1.5, 2.25 and "x" give "1.5, 2.25, 'x'" or "loc_lat=1.5,
    * loc_long=2.25, loc_address='x'". address must not be null.
    */
   public static String locationClause(double latitude, double longitude, String address, boolean useAs) {
      String coordinate = null;
      // Double.toString ignores the locale and always writes a dot as the decimal separator, which
      // SQL numeric literals need.
      String latText = Double.toString(latitude);
      String lonText = Double.toString(longitude);
      if(!useAs) {
         coordinate = String.format("%s, %s, \'%s\'", latText, lonText, escapeSql(address));
      } else {
         coordinate = String.format("loc_lat=%s, loc_long=%s, loc_address=\'%s\'", latText, lonText, escapeSql(address));
      }

      return coordinate;
   }

   /**
    * Builds the key filter for user 1 only. Code that has to reach user-0 rows, such as deleteRow
    * and queryRecordDetail, builds its own filter with an explicit user id.
    */
   private String idClause(long id) {
      String whereClause = String.format("user_id=%d AND _id=%d", 1, id);
      return whereClause;
   }

   /**
    * ORs one equality per account id inside parentheses; for transfers, each id matches either
    * side. Example: {3, 7} on expenses gives '( account=3 OR account=7 )', and on transfers '(
    * from_account=3 OR to_account=3 OR from_account=7 OR to_account=7 )'. The array must hold at
    * least one id because the first element is read unconditionally.
    */
   private static String accountClause(DataType dataType, int[] accountIds) {
      String clause;
      String result = null;
      if(dataType != DataType.REC_TRANSFER) {
         clause = String.format("( account=%d", accountIds[0]);

         for(int idx = 1; idx < accountIds.length; ++idx) {
            clause = clause + String.format(" OR account=%d", accountIds[idx]);
         }

         result = clause + " )";
      } else {
         clause = String.format("( from_account=%d OR to_account=%d", accountIds[0], accountIds[0]);

         for(int idx = 1; idx < accountIds.length; ++idx) {
            clause = clause + String.format(" OR from_account=%d OR to_account=%d", accountIds[idx], accountIds[idx]);
         }

         result = clause + " )";
      }

      return result;
   }

   /**
    * Uses the same OR pattern over one category column. For expenses the column is major_type when
    * bExpense is true and sub_type otherwise; any other record type uses income_type. Example:
    * income with {2, 9} gives '( income_type=2 OR income_type=9 )'. The array needs at least one
    * id.
    */
   private static String categoryClause(DataType dataType, int[] categoryIds, boolean bExpense) {
      String column = null;
      String clause;
      if(dataType == DataType.REC_EXPENSE) {
         if(bExpense) {
            column = "major_type";
         } else {
            column = "sub_type";
         }
      } else {
         column = "income_type";
      }

      clause = String.format("( %s=%d", column, categoryIds[0]);

      for(int idx = 1; idx < categoryIds.length; ++idx) {
         clause = clause + String.format(" OR %s=%d", column, categoryIds[idx]);
      }

      clause = clause + " )";
      return clause;
   }

   /**
    * Appends one SET item to a comma-separated list that may still be null. Example: null and
    * 'a=1' give 'a=1'; 'a=1' and 'b=2' give 'a=1, b=2'.
    */
   private static String joinColumns(String first, String second) {
      String result = null;
      if(first != null) {
         result = first + ", " + second;
      } else {
         result = second;
      }

      return result;
   }

   // always three tag columns, unused ones get -1
   private static String tagValues(List list, boolean asAssignment) {
      String values = null;
      // List entries past the third are ignored, and every entry must be an Integer. Example: [4,
      // 9] gives '4, 9, -1', or 'tag_0=4, tag_1=9, tag_2=-1' in assignment form.
      int[] tagIds = new int[3];
      int size = list.size();

      for(int idx = 0; idx < tagIds.length; ++idx) {
         if(idx < size) {
            tagIds[idx] = ((Integer)list.get(idx)).intValue();
         } else {
            tagIds[idx] = -1;
         }
      }

      if(!asAssignment) {
         values = String.format("%d, %d, %d", tagIds[0], tagIds[1], tagIds[2]);
      } else {
         values = String.format("tag_0=%d, tag_1=%d, tag_2=%d", tagIds[0], tagIds[1], tagIds[2]);
      }

      return values;
   }

   /**
    * Wraps one tagMatch group per id in a single parenthesised OR, so a record matches when it
    * carries any listed tag in any of its three slots. Example: {5} gives '( tag_0=5 OR tag_1=5 OR
    * tag_2=5 )'. The array needs at least one id.
    */
   private static String tagsClause(int[] tagIds) {
      String clause = String.format("( %s", tagMatch(tagIds[0]));

      for(int idx = 1; idx < tagIds.length; ++idx) {
         clause =  clause + String.format(" OR %s", tagMatch(tagIds[idx]));
      }

      clause = clause + " )";
      return clause;
   }

   /**
    * Schema step to version 2. It adds a nullable picture column to all three record tables,
    * renames two currency rows and inserts eight currencies with consecutive ids from 25. IDR gets
    * 25 and VND gets 32, which stays clear of upgradeV7 starting at 33.
    */
   private static void upgradeV2(SQLiteDatabase db) {
      DataType[] recordTypes = new DataType[]{DataType.REC_EXPENSE, DataType.REC_INCOME, DataType.REC_TRANSFER};
      int count = recordTypes.length;

      int idx;
      for(idx = 0; idx < count; ++idx) {
         DataType recordType = recordTypes[idx];
         db.execSQL(String.format("ALTER TABLE %s ADD picture TEXT DEFAULT NULL", tableName(recordType)));
      }

      db.execSQL(String.format("UPDATE CURRENCY_DEFINE SET name=\'RUB\' WHERE _id=8", 10));
      db.execSQL(String.format("UPDATE CURRENCY_DEFINE SET name=\'ARS\' WHERE _id=21", 10));
      String[] currencies = new String[]{"IDR", "ILS", "MYR", "PHP", "SAR", "THB", "TRY", "VND"};
      count = currencies.length;
      idx = 25;

      for(int i = 0; i < count; ++i) {
         String currency = currencies[i];
         db.execSQL(String.format("INSERT INTO CURRENCY_DEFINE (_id, name) VALUES (%d, \'%s\')", idx, currency));
         ++idx;
      }

   }

   /**
    * Inserts a new expense row under the given user id. It first writes a fresh time-based id into
    * the record itself, so callers can read expenseRec.id afterwards. It runs inside the caller's
    * transaction and leaves all cached totals alone. note and address must be non-null because
    * escapeSql dereferences them. Picture comes from title, quoted and escaped, or is SQL NULL;
    * deleted starts at 0.
    */
   private void insertExpenseInternal(ExpenseTrans expenseRec, int userId) {
      expenseRec.id = generateUniqueId(DataType.REC_EXPENSE, userId);
      if(expenseRec.id == -1L) {
         throw new RuntimeException("insertExpenses_internal() failed to get id");
      } else {
         String picture = expenseRec.title != null?String.format("\'%s\'", escapeSql(expenseRec.title)):"NULL";
         // The doubled percent sign in the format becomes a literal %J for strftime. SQLite treats
         // the formatted date as local time, shifts it to UTC and stores the julian day number.
         // Values follow the column list one to one, with tagValues and locationClause each
         // filling three columns.
         String values = String.format("(%d, %d, %d, strftime(\'%%J\',\'%s\',\'utc\'), %d, %d, %d, %s, %s, \'%s\', %d, %s, %d)", userId, expenseRec.id, expenseRec.amount, expenseRec.date.formatDateTime(), expenseRec.categoryId, expenseRec.subCategoryId, expenseRec.accountId, tagValues(expenseRec.tagIds, false), locationClause(expenseRec.latitude, expenseRec.longitude, expenseRec.address, false), escapeSql(expenseRec.note), 0, picture, boolToInt(expenseRec.flagged));
         database.execSQL("INSERT INTO EXPENSES_RECORD (user_id, _id, amount, datetime, major_type, sub_type, account, tag_0, tag_1, tag_2, loc_lat, loc_long, loc_address, note, deleted, picture, count_in_bgt) VALUES " + values);
      }
   }

   /**
    * Income counterpart of insertExpenseInternal, without the sub category, location and
    * count_in_bgt columns. note must be non-null.
    */
   private void insertIncomeInternal(IncomeTrans incomeRec, int userId) {
      incomeRec.id = generateUniqueId(DataType.REC_INCOME, userId);
      if(incomeRec.id == -1L) {
         throw new RuntimeException("insertIncome_internal() failed to get id");
      } else {
         String picture = incomeRec.title != null ? String.format("\'%s\'", escapeSql(incomeRec.title)):"NULL";
         String values = String.format("(%d, %d, %d, strftime(\'%%J\',\'%s\',\'utc\'), %d, %d, %s, \'%s\', %d, %s)", userId, incomeRec.id, incomeRec.amount, incomeRec.date.formatDateTime(), incomeRec.categoryId, incomeRec.accountId, tagValues(incomeRec.tagIds, false), escapeSql(incomeRec.note), 0, picture);
         database.execSQL("INSERT INTO INCOME_RECORD (user_id, _id, amount, datetime, income_type, account, tag_0, tag_1, tag_2, note, deleted, picture) VALUES " + values);
      }
   }

   /**
    * Transfer counterpart, which stores amount_to exactly as given. The balance code elsewhere
    * credits the destination with amount when amount_to is -2, and with amount_to otherwise.
    */
   private void insertTransferInternal(TransferTrans transferRec, int userId) {
      transferRec.id = generateUniqueId(DataType.REC_TRANSFER, userId);
      if(transferRec.id == -1L) {
         throw new RuntimeException("insertTransfer_internal() failed to get id");
      } else {
         String picture = transferRec.title != null?String.format("\'%s\'", escapeSql(transferRec.title)):"NULL";
         String values = String.format("(%d, %d, %d, %d, strftime(\'%%J\',\'%s\',\'utc\'), %d, %d, %s, \'%s\', %d, %s)", userId, transferRec.id, transferRec.amount, transferRec.toAmount, transferRec.date.formatDateTime(), transferRec.fromAccountId, transferRec.toAccountId, tagValues(transferRec.tagIds, false), escapeSql(transferRec.note), 0, picture);
         database.execSQL("INSERT INTO TRANSFER_RECORD (user_id, _id, amount, amount_to, datetime, from_account, to_account, tag_0, tag_1, tag_2, note, deleted, picture) VALUES " + values);
      }
   }

   // only records not before the balance start date change the account balance
   private void adjustAccountBalance(DateTime date, int accountId, long value, TotalsSnapshot undoItem) {
      // Reads the account's balance settings through SystemEngine. An account with no settings, or
      // a date before their start date, leaves both the table and the undo snapshot unchanged.
      AccountInfo abstractInfo = SystemEngine.getInstance(appContext).getBudgetManager().getAccountInfo(accountId);
      if(abstractInfo != null && !DateTime.isBefore(date, abstractInfo.date)) {
         // value is a signed delta. It is concatenated as text, so -50 produces
         // 'balance_delta=balance_delta+-50', which SQLite evaluates as adding -50.
         String assignment = "balance_delta=balance_delta+" + value;
         database.execSQL(String.format("UPDATE ACCOUNT_DEFINE SET %s WHERE %s", assignment, idClause(accountId)));
         // The snapshot accumulates per account across calls in the same operation. Example: +30
         // and then -50 on account 4 leaves -20 in balanceTotals for that account.
         Long previous = (Long)undoItem.balanceTotals.get(accountId);
         if(previous != null) {
            value += previous.longValue();
         }

         undoItem.balanceTotals.put(accountId, Long.valueOf(value));
      }
   }

   /**
    * Streams a file from the assets or from the file system to dstPath in 1 KB chunks, optionally
    * adding or verifying the FILE_MARK header. A header mismatch returns false after the
    * destination file has already been created, and it stays empty. IO errors propagate to the
    * caller. The destination is always overwritten rather than appended to.
    */
   private static boolean copyDatabaseFile(Context context, boolean fromAssets, String srcPath, String dstPath, MarkType markType) throws IOException {
      InputStream in;
      boolean result = false;

      if(fromAssets) {
         in = context.getAssets().open(srcPath);
      } else {
         in = new FileInputStream(srcPath);
      }

      FileOutputStream os = new FileOutputStream(dstPath);
      byte[] buf = new byte[1024];
      int len;
      if(markType == MarkType.ADD_MARK) {
         // The header goes in front of the database bytes, so the result opens as SQLite only
         // after restoreFromSdCard's CHECK_MARK copy has removed it again.
         os.write(FILE_MARK, 0, FILE_MARK.length);
      } else if(markType == MarkType.CHECK_MARK) {
         // The header bytes are consumed from the input before the copy loop, so they never reach
         // the destination.
         in.read(buf, 0, FILE_MARK.length);

         for(int num = 0; num < FILE_MARK.length; ++num) {
            if(buf[num] != FILE_MARK[num]) {
               Log.e("VeldaVioTag/DataBaseHelper", "copyDataBaseFile(), sequence invalid");
               in.close();
               os.close();
               return result;
            }
         }
      }

      // read returns -1 at the end of the stream, which stops the loop.
      while((len = in.read(buf)) > 0) {
         os.write(buf, 0, len);
      }

      os.flush();
      os.close();
      in.close();
      result = true;
      return result;
   }

   /**
    * Applies, in ascending order, each schema step whose target is above the stored version, all
    * inside one transaction, and then stamps version 10. The order matters because later steps
    * work on tables and columns that earlier ones create; for example, upgradeV10 copies
    * weekly_expense, which upgradeV3 adds. An SQLiteException anywhere rolls back every step and
    * returns false.
    */
   private static boolean upgradeDatabase(SQLiteDatabase db, int nDBVer) {
      boolean result = false;
      db.beginTransaction();

      try {
         if(nDBVer < 2) {
            upgradeV2(db);
         }

         if(nDBVer < 3) {
            upgradeV3(db);
         }

         if(nDBVer < 4) {
            createScheduledTable(db);
         }

         if(nDBVer < 5) {
            createRecordTemplateTable(db);
         }

         if(nDBVer < 6) {
            upgradeV6(db);
         }

         if(nDBVer < 7) {
            upgradeV7(db);
         }

         if(nDBVer < 8) {
            upgradeV8(db);
         }

         if(nDBVer < 9) {
            upgradeV9(db);
         }

         if(nDBVer < 10) {
            upgradeV10(db);
         }

         // The version stamp is part of the same transaction. A rolled-back upgrade therefore
         // keeps the old number, and the next construction tries the upgrade again.
         db.execSQL(String.format("UPDATE SYSTEM_INFO SET db_version=%d", 10));
         db.setTransactionSuccessful();
         result = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateOldVerDB() failed");
      }

      // endTransaction commits only when setTransactionSuccessful was reached; otherwise it rolls
      // back.
      db.endTransaction();
      return result;
   }

   /**
    * Maps a positioned row in the income column order of queryRecordDetail. The note is at 7, and
    * the picture column at 8 is read into title. The caller sets the id.
    */
   public static IncomeTrans readIncome(Cursor cursor) {
      IncomeTrans incomeRecord = new IncomeTrans();
      incomeRecord.amount = cursor.getLong(0);
      incomeRecord.date = new DateTime(cursor.getString(1));
      incomeRecord.categoryId = cursor.getInt(2);
      incomeRecord.accountId = cursor.getInt(3);
      incomeRecord.tagIds = new ArrayList();

      for(int idx = 4; idx < 7; ++idx) {
         int tagId = cursor.getInt(idx);
         if(tagId != -1) {
            incomeRecord.tagIds.add(Integer.valueOf(tagId));
         }
      }

      incomeRecord.note = cursor.getString(7);
      incomeRecord.title = cursor.getString(8);
      return incomeRecord;
   }

   /**
    * Deletes a major, sub or income category only when no row of the matching record table refers
    * to it through major_type, sub_type or income_type. The count filters neither user_id nor
    * deleted, so template copies, schedule copies and rows marked deleted also keep a category in
    * use. Any other DataType throws.
    */
   private DeleteResult deleteSingleUseCategory(DataType dataType, int id) {
      short minorTypeColumn = 0;
      DataType recordType = null;
      switch(dataType) {
      case CATE_EXP_MAJOR:
         minorTypeColumn = 1;
         recordType = DataType.REC_EXPENSE;
         break;
      case CATE_EXP_SUB:
         minorTypeColumn = 2;
         recordType = DataType.REC_EXPENSE;
         break;
      case CATE_INCOME:
         minorTypeColumn = 3;
         recordType = DataType.REC_INCOME;
         break;
      default:
         throw new RuntimeException("deleteSingleUseCategory() meet invalid category.");
      }

      String countSql = null;
      String[] minorTypes= new String[]{"", "major_type", "sub_type", "income_type"};
      // minorTypeColumn indexes the column names. It is always set to 1, 2 or 3, so the empty
      // first slot is never used.
      countSql = String.format("SELECT count(*) FROM %s WHERE %s=%d", tableName(recordType), minorTypes[minorTypeColumn], id);
      Cursor cursor = database.rawQuery(countSql, null);
      cursor.moveToFirst();
      int count = cursor.getInt(0);
      cursor.close();
      DeleteResult result;
      // When there are no references, the row is removed in its own transaction, and an SQL error
      // is returned as DB_ERROR instead of being thrown.
      if(count > 0) {
         result = DeleteResult.HAS_RELATED_RECORD;
      } else {
         result = DeleteResult.SUCCEED;
         String deleteSql = String.format("DELETE FROM %s WHERE %s", tableName(dataType), idClause(id));
         database.beginTransaction();

         try {
            database.execSQL(deleteSql);
            database.setTransactionSuccessful();
         } catch (SQLiteException ex) {
            Log.e("VeldaVioTag/DataBaseHelper", "deleteSingleUseCategory() failed");
            result = DeleteResult.DB_ERROR;
         }

         database.endTransaction();
      }

      return result;
   }

   /**
    * Maps each DataType to its table name. Values not listed give null.
    */
   private static String tableName(DataType dataType) {
      String tableName = null;
      switch(dataType) {
      case CATE_EXP_MAJOR:
         tableName = "MAJOR_EXPENSES";
         break;
      case CATE_EXP_SUB:
         tableName = "SUB_EXPENSES";
         break;
      case CATE_INCOME:
         tableName = "INCOME_DEFINE";
         break;
      case CATE_ACCOUNT:
         tableName = "ACCOUNT_DEFINE";
         break;
      case CATE_TAG:
         tableName = "TAG_DEFINE";
         break;
      case REC_EXPENSE:
         tableName = "EXPENSES_RECORD";
         break;
      case REC_INCOME:
         tableName = "INCOME_RECORD";
         break;
      case REC_TRANSFER:
         tableName = "TRANSFER_RECORD";
         break;
      case SCHEDULED_TRANS:
         tableName = "SCHEDULED_TRANSACTION";
         break;
      case RECORD_TEMPLATE:
         tableName = "RECORD_TEMPLATE";
         break;
      default:
         break;
      }

      return tableName;
   }

   /**
    * Schema step to version 3. It rebuilds USER_GENERAL_INFO through a tmp table, copying the five
    * existing columns and seeding the new ones. total_budget_widget becomes 0, widget_quick_add
    * becomes the ordinal of the widget provider's add target, which needs appContext,
    * dwm_stat_widget becomes 1, and the expense caches become 0. It then adds balance_widget to
    * accounts and budget_widget to major categories, both defaulting to 0.
    */
   private static void upgradeV3(SQLiteDatabase db) {
      String sql = "CREATE TABLE tmp (user_id INTEGER PRIMARY KEY, total_budget INTEGER, budget_period INTEGER, total_budget_warning INTEGER, primary_currency INTEGER, total_budget_widget INTEGER, widget_quick_add INTEGER, dwm_stat_widget INTEGER, daily_expense INTEGER, weekly_expense INTEGER, monthly_expense INTEGER, expense_update_date INTEGER)";
      db.execSQL(sql);
      sql = String.format("INSERT INTO tmp SELECT user_id, total_budget, budget_period, total_budget_warning, primary_currency, %d, %d, %d, 0, 0, 0, 0 FROM USER_GENERAL_INFO;", 0, VeldaVioWidgetProvider.getAddTarget(appContext).ordinal(), 1);
      db.execSQL(sql);
      sql = "DROP TABLE USER_GENERAL_INFO";
      db.execSQL(sql);
      sql = "ALTER TABLE tmp RENAME TO USER_GENERAL_INFO";
      db.execSQL(sql);
      sql = "ALTER TABLE ACCOUNT_DEFINE ADD balance_widget INTEGER DEFAULT 0";
      db.execSQL(sql);
      sql = "ALTER TABLE MAJOR_EXPENSES ADD budget_widget INTEGER DEFAULT 0";
      db.execSQL(sql);
   }

   /**
    * Closes and clears the singleton, then removes the database file; the result is always true.
    * The next getInstance call copies a fresh template from the assets.
    */
   public static boolean deleteDatabase(Context context) {
      if(dataBaseHelper != null) {
         dataBaseHelper.close();
         dataBaseHelper = null;
      }

      File dbFile = context.getFileStreamPath("vault.a");
      dbFile.delete();
      return true;
   }

   /**
    * Rewrites an existing expense and keeps every cached total consistent in one transaction. For
    * each cache (daily, weekly, monthly, the budget-counted weekly and monthly sums, and the
    * category's expense_sum), it subtracts the old amount if the old version counted there and
    * adds the new amount if the new version does. Zero deltas are skipped, and non-zero ones are
    * stored in the snapshot. An SQLiteException rolls everything back and returns false.
    */
   private boolean updateExpense(ExpenseTrans expenseRec, TotalsSnapshot undoItem) {
      boolean success = false;
      // The record must exist: queryRecord leaves the cursor on its first row, and the reads below
      // assume there is one.
      Cursor cursor = queryRecord(DataType.REC_EXPENSE, expenseRec.id);
      long oldAmount = cursor.getLong(0);
      DateTime oldDate = new DateTime(cursor.getString(1));
      int oldMajor = cursor.getInt(2);
      int oldAccount = cursor.getInt(4);
      boolean oldInBudget = intToBool(cursor.getInt(13));
      cursor.close();
      String picture = expenseRec.title == null?"picture=NULL":String.format("picture=\'%s\'", escapeSql(expenseRec.title));
      String items = String.format("amount=%d, datetime=strftime(\'%%J\',\'%s\',\'utc\'), major_type=%d, sub_type=%d, account=%d, %s, %s, note=\'%s\', %s, count_in_bgt=%d", expenseRec.amount, expenseRec.date.formatDateTime(), expenseRec.categoryId, expenseRec.subCategoryId, expenseRec.accountId, tagValues(expenseRec.tagIds, true), locationClause(expenseRec.latitude, expenseRec.longitude, expenseRec.address, true), escapeSql(expenseRec.note), picture, boolToInt(expenseRec.flagged));
      database.beginTransaction();

      try {
         database.execSQL(String.format("UPDATE EXPENSES_RECORD SET %s WHERE %s", items, idClause(expenseRec.id)));
         AccountList accountList = SystemEngine.getInstance(appContext).getAccountManager();
         // A record counts toward the period caches only when its account is a current account.
         // The old side is judged by the old account and the new side by the new one, so moving a
         // record between accounts works as a removal plus an addition.
         boolean isCurrent = accountList.isCurrentAccount(oldAccount);
         boolean oldDaily = isCurrent && VeldaVioUtils.isInDateRange(oldDate.formatDateTime(), undoItem.dailyBundle);
         boolean oldWeekly = isCurrent && VeldaVioUtils.isInDateRange(oldDate.formatDateTime(), undoItem.weeklyBundle);
         boolean oldMonthly = isCurrent && VeldaVioUtils.isInDateRange(oldDate.formatDateTime(), undoItem.monthlyBundle);
         // Counting toward a category budget also needs count_in_bgt set and a date inside the
         // snapshot's allBundle range.
         boolean oldBudget = isCurrent && oldInBudget && VeldaVioUtils.isInDateRange(oldDate.formatDateTime(), undoItem.allBundle);
         isCurrent = accountList.isCurrentAccount(expenseRec.accountId);
         boolean newDaily = isCurrent && VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.dailyBundle);
         boolean newWeekly = isCurrent && VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.weeklyBundle);
         boolean newMonthly = isCurrent && VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.monthlyBundle);
         boolean newBudget = isCurrent && expenseRec.flagged && VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.allBundle);
         // When neither version counts anywhere, the cache updates are skipped, but the account
         // balance adjustment below still runs.
         if(oldDaily || oldWeekly || oldMonthly || oldBudget || newDaily || newWeekly || newMonthly || newBudget) {
            long dailyDelta = 0L;
            String columns = null;
            long budgetDelta;
            String sumColumn;
            String where;
            long delta;
            // Example: old 500 today and new 800 today gives a daily delta of 300; old 500
            // yesterday and new 800 today gives +800; old 500 today and new dated last month gives
            // -500.
            if(oldDaily) {
               dailyDelta = 0L - oldAmount;
            }

            if(newDaily) {
               dailyDelta += expenseRec.amount;
            }

            if(dailyDelta != 0L) {
               columns = "daily_expense=daily_expense+" + dailyDelta;
               undoItem.dailyTotal = dailyDelta;
            }

            // The weekly delta and the budget-counted weekly delta are built together, and the
            // budget part follows only records with count_in_bgt set. Example: old 500 counted and
            // new 800 not counted, both this week, gives weekly +300 and bgt_exp_weekly -500.
            delta = 0L;
            if(oldWeekly) {
               delta  = 0L - oldAmount;
               if(oldInBudget) {
                  budgetDelta = 0L - oldAmount;
               } else {
                  budgetDelta = 0L;
               }
            } else {
               budgetDelta = 0L;
            }

            if(newWeekly) {
               delta += expenseRec.amount;
               if(expenseRec.flagged) {
                  budgetDelta += expenseRec.amount;
               }
            }

            if(delta != 0L) {
               columns = joinColumns(columns, "weekly_expense=weekly_expense+" + delta);
               undoItem.weeklyTotal = delta;
            }

            if(budgetDelta != 0L) {
               columns = joinColumns(columns, "bgt_exp_weekly=bgt_exp_weekly+" + budgetDelta);
               undoItem.weeklyBalance = budgetDelta;
            }

            delta = 0L;
            if(oldMonthly) {
               delta = 0L - oldAmount;
               if(oldInBudget) {
                  budgetDelta = 0L - oldAmount;
               } else {
                  budgetDelta = 0L;
               }
            } else {
               budgetDelta = 0L;
            }

            if(newMonthly) {
               delta += expenseRec.amount;
               if(expenseRec.flagged) {
                  budgetDelta += expenseRec.amount;
               }
            }

            if(delta != 0L) {
               columns = joinColumns(columns, "monthly_expense=monthly_expense+" + delta);
               undoItem.monthlyTotal = delta;
            }

            if(budgetDelta != 0L) {
               columns = joinColumns(columns, "bgt_exp_monthly=bgt_exp_monthly+" + budgetDelta);
               undoItem.monthlyBalance = budgetDelta;
            }

            if(columns != null) {
               // All changed period caches go into a single UPDATE, with the SET list built by
               // joinColumns.
               database.execSQL(String.format("UPDATE USER_GENERAL_INFO SET %s WHERE %s", columns, userFilter()));
            }

            // When the category is unchanged, a single net delta is applied to it. When it
            // changed, the old category loses the old amount and the new one gains the new amount,
            // each in its own UPDATE. The budget>0 condition leaves categories without a budget
            // untouched.
            if(oldMajor == expenseRec.categoryId) {
               delta = 0L;
               if(oldBudget) {
                  delta = 0L - oldAmount;
               }

               if(newBudget) {
                  delta += expenseRec.amount;
               }

               if(delta != 0L) {
                  sumColumn = "expense_sum=expense_sum+" + delta;
                  where = "budget>0 AND " + idClause(oldMajor);
                  database.execSQL(String.format("UPDATE MAJOR_EXPENSES SET %s WHERE %s", sumColumn, where));
                  undoItem.budgetTotals.put(oldMajor, Long.valueOf(delta));
               }
            } else {
               if(oldBudget) {
                  sumColumn = "expense_sum=expense_sum-" + oldAmount;
                  where = "budget>0 AND " + idClause(oldMajor);
                  database.execSQL(String.format("UPDATE MAJOR_EXPENSES SET %s WHERE %s", sumColumn, where));
                  undoItem.budgetTotals.put(oldMajor, Long.valueOf(-oldAmount));
               }

               if(newBudget) {
                  sumColumn = "expense_sum=expense_sum+" + expenseRec.amount;
                  where = "budget>0 AND " + idClause(expenseRec.categoryId);
                  database.execSQL(String.format("UPDATE MAJOR_EXPENSES SET %s WHERE %s", sumColumn, where));
                  undoItem.budgetTotals.put(expenseRec.categoryId, Long.valueOf(expenseRec.amount));
               }
            }
         }

         // The old expense is reversed on its old account by adding its amount back, and the new
         // amount is then charged to the new account. Each step is subject to that account's
         // balance start date.
         adjustAccountBalance(oldDate, oldAccount, oldAmount, undoItem);
         adjustAccountBalance(expenseRec.date, expenseRec.accountId, -expenseRec.amount, undoItem);
         database.setTransactionSuccessful();
         success = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateExpenses() failed");
      }

      database.endTransaction();
      return success;
   }

   /**
    * Rewrites an income record and moves its effect on balances: the old amount comes off the old
    * account and the new amount is credited to the new one. Income is not part of the period
    * expense caches, so only adjustAccountBalance runs.
    */
   private boolean updateIncome(IncomeTrans incomeRec, TotalsSnapshot undoItem) {
      boolean success = false;
      Cursor cursor = queryRecord(DataType.REC_INCOME, incomeRec.id);
      long amountOld = cursor.getLong(0);
      DateTime rDateOld = new DateTime(cursor.getString(1));
      int accountOld = cursor.getInt(3);
      cursor.close();
      String picture = incomeRec.title == null ? "picture=NULL" : String.format("picture=\'%s\'", escapeSql(incomeRec.title));
      String items = String.format("amount=%d, datetime=strftime(\'%%J\',\'%s\',\'utc\'), income_type=%d, account=%d, %s, note=\'%s\', %s", incomeRec.amount, incomeRec.date.formatDateTime(), incomeRec.categoryId, incomeRec.accountId, tagValues(incomeRec.tagIds, true), escapeSql(incomeRec.note), picture);
      database.beginTransaction();

      try {
         database.execSQL(String.format("UPDATE INCOME_RECORD SET %s WHERE %s", items, idClause(incomeRec.id)));
         adjustAccountBalance(rDateOld, accountOld, -amountOld, undoItem);
         adjustAccountBalance(incomeRec.date, incomeRec.accountId, incomeRec.amount, undoItem);
         database.setTransactionSuccessful();
         success = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateIncome() failed");
      }

      database.endTransaction();
      return success;
   }

   /**
    * Rewrites a transfer, undoing both of its balance effects and then applying the new ones. The
    * source is debited by amount. The destination is credited by amount when the amount_to value
    * is -2, and by amount_to otherwise. Example: for an old transfer of 100 with amount_to 90, the
    * undo gives the source +100 and the destination -90, before the new values are applied.
    */
   private boolean updateTransfer(TransferTrans transferRec, TotalsSnapshot undoItem) {
      boolean success = false;
      Cursor cursor = queryRecord(DataType.REC_TRANSFER, transferRec.id);
      long amountOld = cursor.getLong(0);
      DateTime dateTimeOld = new DateTime(cursor.getString(1));
      int fromAccountOld = cursor.getInt(2);
      int toAccountOld = cursor.getInt(3);
      long toAmountOld = cursor.getLong(8);
      cursor.close();
      String picture = transferRec.title == null?"picture=NULL":String.format("picture=\'%s\'", escapeSql(transferRec.title));
      String items = String.format("amount=%d, amount_to=%d, datetime=strftime(\'%%J\',\'%s\',\'utc\'), from_account=%d, to_account=%d, %s, note=\'%s\', %s", transferRec.amount, transferRec.toAmount, transferRec.date.formatDateTime(), transferRec.fromAccountId, transferRec.toAccountId, tagValues(transferRec.tagIds, true), escapeSql(transferRec.note), picture);
      database.beginTransaction();

      try {
         database.execSQL(String.format("UPDATE TRANSFER_RECORD SET %s WHERE %s", items, idClause(transferRec.id)));
         adjustAccountBalance(dateTimeOld, fromAccountOld, amountOld, undoItem);
         if(toAmountOld == -2L) {
            adjustAccountBalance(dateTimeOld, toAccountOld, -amountOld, undoItem);
         } else {
            adjustAccountBalance(dateTimeOld, toAccountOld, -toAmountOld, undoItem);
         }

         adjustAccountBalance(transferRec.date, transferRec.fromAccountId, -transferRec.amount, undoItem);
         if(transferRec.toAmount == -2L) {
            adjustAccountBalance(transferRec.date, transferRec.toAccountId, transferRec.amount, undoItem);
         } else {
            adjustAccountBalance(transferRec.date, transferRec.toAccountId, transferRec.toAmount, undoItem);
         }

         database.setTransactionSuccessful();
         success = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateTransfer() failed");
      }

      database.endTransaction();
      return success;
   }

   // record ids are taken from the current time, retried a few times on collision
   private long generateUniqueId(DataType dataType, int userId) {
      String table = tableName(dataType);
      long result = -1L;

      // The for-loop update resets result to -1 after each candidate that is already taken, so
      // when all ten attempts fail the method returns -1, which the insert helpers turn into a
      // RuntimeException. Uniqueness is checked only within the given user id.
      for(int attempts = 10; attempts-- > 0; result = -1L) {
          // Each retry takes the next millisecond, so two inserts within one millisecond get
          // different ids instead of colliding ten times.
          result = System.currentTimeMillis() + 9 - attempts;
         if(result != -1L) {
            Cursor cursor = database.rawQuery("SELECT _id FROM " + table + " WHERE _id=" + result + " AND user_id=" + userId, (String[])null);
            int count = cursor.getCount();
            cursor.close();
            if(count == 0) {
               return result;
            }
         }
      }
      return result;
   }

   /**
    * Maps a positioned row in the transfer column order of queryRecordDetail, where amount_to and
    * picture follow the note at 8 and 9. The caller sets the id.
    */
   public static TransferTrans readTransfer(Cursor cursor) {
      TransferTrans transfer = new TransferTrans();
      transfer.amount = cursor.getLong(0);
      transfer.date = new DateTime(cursor.getString(1));
      transfer.fromAccountId = cursor.getInt(2);
      transfer.toAccountId = cursor.getInt(3);
      transfer.tagIds = new ArrayList();

      for(int idx = 4; idx < 7; ++idx) {
         int tagId = cursor.getInt(idx);
         if(tagId != -1) {
            transfer.tagIds.add(Integer.valueOf(tagId));
         }
      }

      transfer.note = cursor.getString(7);
      transfer.toAmount = cursor.getLong(8);
      transfer.title = cursor.getString(9);
      return transfer;
   }

   /**
    * Doubles each single quote so the text can sit inside a quoted SQL literal; for example,
    * O'Neil becomes O''Neil. The argument must not be null. The pattern is a regex in which the
    * escaped quote matches a plain quote.
    */
   public static String escapeSql(String sqlText) {
      if(sqlText.contains("\'")) {
         sqlText = sqlText.replaceAll("\\\'", "\'\'");
      }

      return sqlText;
   }

   /**
    * A file that opens read-only counts as present and is left alone. Otherwise the template is
    * copied from the assets, with the header checked and stripped. SYSTEM_INFO.create_date is then
    * set to the current local time. When the locale country is CN, currency id 1 becomes the
    * primary currency and the currency of every account. A failed header check becomes an
    * IOException.
    */
   private static void createDatabaseIfMissing(Context context) throws IOException {
      File db = context.getFileStreamPath("vault.a");
      SQLiteDatabase testDb = null;

      try {
         testDb = SQLiteDatabase.openDatabase(db.getAbsolutePath(), (CursorFactory)null, SQLiteDatabase.OPEN_READONLY);
      } catch (SQLiteException ex) {
      }

      if(testDb != null) {
         testDb.close();
      } else {
         if(!copyDatabaseFile(context, true, "vault.a", db.getAbsolutePath(), MarkType.CHECK_MARK)) {
            throw new IOException();
         }

         Calendar cal = Calendar.getInstance();
         // Calendar months count from 0, so 1 is added; a Calendar month of 2 is written as 03.
         // The other fields are zero-padded to the width that strftime parses.
         String createDate = String.format("%04d-%02d-%02d %02d:%02d", cal.get(Calendar.YEAR),
               cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
               cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
         testDb = SQLiteDatabase.openDatabase(db.getAbsolutePath(), (CursorFactory)null, SQLiteDatabase.OPEN_READWRITE);
         testDb.execSQL(String.format("UPDATE SYSTEM_INFO SET create_date=strftime(\'%%J\',\'%s\',\'utc\')", createDate));
         String country = Locale.getDefault().getCountry();
         if(country.equals("CN")) {
            testDb.execSQL("UPDATE USER_GENERAL_INFO SET primary_currency=1");
            testDb.execSQL("UPDATE ACCOUNT_DEFINE SET currency_id=1");
         }

         testDb.close();
      }

   }

   /**
    * Schema step to version 4. next_date and end_date are REAL so they can hold julian day values,
    * written through strftime('%J') like the other dates.
    */
   private static void createScheduledTable(SQLiteDatabase db) {
      String sql = "CREATE TABLE SCHEDULED_TRANSACTION (user_id INTEGER, _id INTEGER, action INTEGER, reminder INTEGER, next_date real, repeat_base INTEGER, repeat_base_num INTEGER, end_date real, record_type INTEGER, record_id INTEGER, reminder_sent INTEGER, PRIMARY KEY (user_id, _id))";
      db.execSQL(sql);
   }

   /**
    * Schema step to version 5. Each template row points at a stored transaction through
    * record_type and record_id.
    */
   private static void createRecordTemplateTable(SQLiteDatabase db) {
      String sql = "CREATE TABLE RECORD_TEMPLATE (user_id INTEGER, _id INTEGER, name TEXT, record_type INTEGER, record_id INTEGER, PRIMARY KEY (user_id, _id))";
      db.execSQL(sql);
   }

   /**
    * Combines three optional Bundle arrays into one expense filter: selected sub categories, major
    * categories whose records have no sub category (sub_type=-1), and a plain major category list.
    * The first two are joined with OR, and the major list is then ANDed on. Example: blank_sub {2}
    * and sub {11} give '((( major_type=2 ) AND sub_type=-1) OR ( sub_type=11 ))'. With none of the
    * keys set, the result is null.
    */
   private static String expenseCategoryFilter(Bundle bundle) {
      String filter = null;
      int[] majorIds = bundle.getIntArray("com.veldavio.expenses_major_category");
      String majorClause = null;
      if(majorIds != null) {
         majorClause = categoryClause(DataType.REC_EXPENSE, majorIds, true);
      }

      majorIds = bundle.getIntArray("com.veldavio.expenses_major_category.blank_sub");
      String blankSubClause = null;
      if(majorIds != null) {
         blankSubClause = categoryClause(DataType.REC_EXPENSE, majorIds, true);
         blankSubClause = blankSubClause + " AND sub_type=-1";
      }

      int[] subIds = bundle.getIntArray("com.veldavio.expenses_sub_category");
      String subClause = null;
      if(subIds != null) {
         subClause = categoryClause(DataType.REC_EXPENSE, subIds, false);
      }

      if(blankSubClause != null && subClause != null) {
         filter = String.format("((%s) OR %s)", blankSubClause, subClause);
      } else if(subClause != null) {
         filter = subClause;
      } else {
         filter = blankSubClause;
      }

      if(majorClause != null) {
         if(filter != null) {
            filter = filter + " AND " + majorClause;
         } else {
            filter = majorClause;
         }
      }

      return filter;
   }

   /**
    * Schema step to version 6. For the two expense category tables and the income category table,
    * it deletes every user-0 row and clears the names of user-1 rows with ids below 5000, the
    * range that nextCustomId never hands out.
    */
   private static void upgradeV6(SQLiteDatabase db) {
      DataType[] categoryTypes = new DataType[]{DataType.CATE_EXP_MAJOR, DataType.CATE_EXP_SUB, DataType.CATE_INCOME};
      int count = categoryTypes.length;

      for(int idx = 0; idx < count; ++idx) {
         DataType categoryType = categoryTypes[idx];
         String sql = String.format("DELETE FROM %s WHERE user_id=%d", tableName(categoryType), 0);
         db.execSQL(sql);
         sql = String.format("UPDATE %s SET name=NULL WHERE user_id=%d AND _id<%d", tableName(categoryType), 1, 5000);
         db.execSQL(sql);
      }

   }

   /**
    * A missing key leaves that side of the range open. With neither key set, the result is "1",
    * which matches every row, and a warning is logged. The values end up inside quoted literals,
    * so they are escaped first.
    */
   private static String dateFilter(Bundle bundle) {
      String filter = "1";
      String start = bundle.getString("com.veldavio.date_start");
      String end = bundle.getString("com.veldavio.date_end");
      if(start != null) {
         start = escapeSql(start);
      }

      if(end != null) {
         end = escapeSql(end);
      }

      if(start != null && end != null) {
         // Both bounds are inclusive and compared as julian day numbers, like the stored datetime.
         // The strings are read as local time and shifted to UTC, the same way the insert paths
         // store dates.
         filter = String.format("( strftime(\'%%J\',\'%s\',\'utc\') <= datetime AND datetime <= strftime(\'%%J\',\'%s\',\'utc\') )", start, end);
      } else if(start != null) {
         filter = String.format("( strftime(\'%%J\',\'%s\',\'utc\') <= datetime )", start);
      } else if(end != null) {
         filter = String.format("( datetime <= strftime(\'%%J\',\'%s\',\'utc\') )", end);
      } else {
         Log.w("VeldaVioTag/DataBaseHelper", "parserFilterDate() NO date filter found");
      }
      return filter;
   }

   /**
    * Schema step to version 7. It inserts 24 currencies with ids from 33 in array order, so the
    * last one gets 56 and upgradeV9's id 57 follows on.
    */
   private static void upgradeV7(SQLiteDatabase db) {
      String[] currencies = new String[]{"AOA", "BDT", "BND", "BOB", "BYR", "CRC", "CZK", "HNL", "IRR", "KES", "KHR", "KWD", "LBP", "LVL", "MAD", "MKD", "MOP", "NGN", "NPR", "PEN", "PYG", "UAH", "VEB", "YER"};
      String[] names = currencies;
      int count = currencies.length;
      int currencyId = 33;

      for(int idx = 0; idx < count; ++idx) {
         String currency = names[idx];
         db.execSQL(String.format("INSERT INTO CURRENCY_DEFINE (_id, name) VALUES (%d, \'%s\')", currencyId, currency));
         ++currencyId;
      }

   }

   /**
    * Builds an inclusive amount range from the optional min and max keys. Presence is tested with
    * containsKey, so an explicit 0 still counts as a bound. Example: min 100 alone gives '( 100 <=
    * amount )'. Without either key, the result is null.
    */
   private static String amountFilter(Bundle bundle) {
      long minAmount = 0L;
      boolean haveMin = bundle.containsKey("com.veldavio.amount_min");
      if(haveMin) {
         minAmount = bundle.getLong("com.veldavio.amount_min");
      }

      long maxAmount = 0L;
      boolean haveMax = bundle.containsKey("com.veldavio.amount_max");
      if(haveMax) {
         maxAmount = bundle.getLong("com.veldavio.amount_max");
      }

      String filter = null;
      if(haveMin && haveMax) {
         filter = String.format("( %d <= amount AND amount <= %d )", minAmount, maxAmount);
      } else if(haveMin) {
         filter = String.format("( %d <= amount )", minAmount);
      } else if(haveMax) {
         filter = String.format("( amount <= %d )", maxAmount);
      }

      return filter;
   }

   /**
    * Schema step to version 8. It adds create_date to SYSTEM_INFO and gives every upgraded file
    * the same fixed timestamp, stored as a julian day value.
    */
   private static void upgradeV8(SQLiteDatabase db) {
      String sql = "ALTER TABLE SYSTEM_INFO ADD create_date REAL DEFAULT NULL";
      db.execSQL(sql);
      sql = "UPDATE SYSTEM_INFO SET create_date=strftime(\'%J\',\'2010-11-21 11:44\',\'utc\')";
      db.execSQL(sql);
   }

   /**
    * Schema step to version 9, adding one currency row with id 57.
    */
   private static void upgradeV9(SQLiteDatabase db) {
      String sql = "INSERT INTO CURRENCY_DEFINE (_id, name) VALUES (57, \'RON\')";
      db.execSQL(sql);
   }

   /**
    * Only 1 is true; 0, -1 and every other value are false.
    */
   public static boolean intToBool(int value) {
      return value == 1;
   }

   /**
    * Returns HAS_RELATED_RECORD as soon as any expense, income or transfer row names the account,
    * checking the tables in that order; transfers match on either side. The counts filter neither
    * user_id nor deleted, so template and schedule copies also keep an account alive. Otherwise
    * the ACCOUNT_DEFINE row is deleted in its own transaction, and SQL errors become DB_ERROR.
    */
   private DeleteResult deleteAccount(int id) {
      DeleteResult result = null;
      DataType[] recordTypes = new DataType[]{DataType.REC_EXPENSE, DataType.REC_INCOME, DataType.REC_TRANSFER};
      int count = recordTypes.length;

      for(int idx = 0; idx < count; ++idx) {
         DataType recordType = recordTypes[idx];
         String accountFilter = null;
         switch(recordType) {
         case REC_EXPENSE:
         case REC_INCOME:
            accountFilter = "account=" + id;
            break;
         case REC_TRANSFER:
            accountFilter = String.format("(from_account=%d OR to_account=%d)", id, id);
            break;
         default:
            break;
         }

         String countSql = String.format("SELECT count(*) FROM %s WHERE %s", tableName(recordType), accountFilter);
         Cursor cursor = database.rawQuery(countSql, (String[])null);
         cursor.moveToFirst();
         int recordCount = cursor.getInt(0);
         cursor.close();
         if(recordCount > 0) {
            result = DeleteResult.HAS_RELATED_RECORD;
            return result;
         }
      }

      result = DeleteResult.SUCCEED;
      String deleteSql = String.format("DELETE FROM ACCOUNT_DEFINE WHERE %s", idClause(id));
      database.beginTransaction();

      try {
         database.execSQL(deleteSql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "deleteAccountCategory() failed");
         result = DeleteResult.DB_ERROR;
      }

      database.endTransaction();
      return result;
   }

   /**
    * Schema step to version 10. It adds count_in_bgt to expenses with a default of 1, so every
    * existing expense counts toward budgets. It then seeds the new budget-counted weekly and
    * monthly caches from the plain ones, which agree because every row counts.
    */
   private static void upgradeV10(SQLiteDatabase db) {
      String sql = "ALTER TABLE EXPENSES_RECORD ADD count_in_bgt INTEGER DEFAULT 1";
      db.execSQL(sql);
      sql = "ALTER TABLE USER_GENERAL_INFO ADD bgt_exp_weekly INTEGER";
      db.execSQL(sql);
      sql = "ALTER TABLE USER_GENERAL_INFO ADD bgt_exp_monthly INTEGER";
      db.execSQL(sql);
      sql = "UPDATE USER_GENERAL_INFO SET bgt_exp_weekly=weekly_expense, bgt_exp_monthly=monthly_expense";
      db.execSQL(sql);
   }

   /**
    * Follows the same check-then-delete pattern as deleteAccount. A record refers to the tag when
    * any of its three tag slots equals the id, and the counts again ignore user_id and deleted.
    */
   private DeleteResult deleteTag(int id) {
      DataType[] recordTypes = new DataType[]{DataType.REC_EXPENSE, DataType.REC_INCOME, DataType.REC_TRANSFER};
      String tagFilter = String.format("(tag_0=%d OR tag_1=%d OR tag_2=%d)", id, id, id);
      DataType[] types = recordTypes;
      int count = recordTypes.length;

      DeleteResult result;
      String sql;
      for(int idx = 0; idx < count; ++idx) {
         DataType recordType = types[idx];
         sql = String.format("SELECT count(*) FROM %s WHERE %s", tableName(recordType), tagFilter);
         Cursor cursor = database.rawQuery(sql, (String[])null);
         cursor.moveToFirst();
         int recordCount = cursor.getInt(0);
         cursor.close();
         if(recordCount > 0) {
            result = DeleteResult.HAS_RELATED_RECORD;
            return result;
         }
      }

      result = DeleteResult.SUCCEED;
      sql = String.format("DELETE FROM TAG_DEFINE WHERE %s", idClause(id));
      database.beginTransaction();

      try {
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "deleteTagCategory() failed");
         result = DeleteResult.DB_ERROR;
      }

      database.endTransaction();
      return result;
   }

   /**
    * Matches one tag id in any of the three slots and adds no parentheses of its own. tagsClause
    * wraps all groups in one pair, so the ORs stay together when the result is ANDed into a larger
    * filter.
    */
   private static String tagMatch(int tagId) {
      String clause = "";
      String[] columns = new String[] {"tag_0", "tag_1", "tag_2"};
      clause = String.format("%s=%d OR %s=%d OR %s=%d", columns[0], tagId, columns[1], tagId, columns[2], tagId);
      return clause;
   }

   /**
    * Writes a copy of the current file, with the header, to the app data directory on external
    * storage under the name autobak, replacing any earlier copy. Failure or unmounted storage is
    * only logged, so the upgrade that follows runs without a backup.
    */
   private void backupBeforeUpdate() {
      if(Environment.getExternalStorageState().equals("mounted")) {
         try {
            VeldaVioUtils.ensureAppDir();
            File backupFile = new File(VeldaVioUtils.getAppDataPath(), "autobak");
            File dbFile = appContext.getFileStreamPath("vault.a");
            copyDatabaseFile(appContext, false, dbFile.getAbsolutePath(), backupFile.getAbsolutePath(), MarkType.ADD_MARK);
         } catch (Exception ex) {
            Log.e("VeldaVioTag/DataBaseHelper", "backupDBBeforeUpdate(), SD card write failed");
         }
      } else {
         Log.w("VeldaVioTag/DataBaseHelper", "backupDBBeforeUpdate(), SD card is not ready");
      }

   }

   /**
    * Builds 'account=a OR account=b ...' from the engine's account list, keeping only current
    * accounts in list order. The nested do-while loops skip non-current accounts until the first
    * current one is found. The inner loop then appends the rest and drains the iterator, so the
    * next outer pass returns. With no current account the result is null, and callers then return
    * 0 or an empty map.
    */
   private String accountsClause() {
      AccountList manager = SystemEngine.getInstance(appContext).getAccountManager();
      List accounts = SystemEngine.getInstance(appContext).getAccounts();
      String clause = null;
      Iterator iterator = accounts.iterator();

      while(true) {
         RecordInfo account;
         do {
            do {
               if(!iterator.hasNext()) {
                  return clause;
               }

               account = (RecordInfo)iterator.next();
            } while(!manager.isCurrentAccount(account.id));
         } while(clause != null);

         // Reached once, for the first current account found.
         clause = "account=" + account.id;
         while(iterator.hasNext()) {
            account = (RecordInfo)iterator.next();
            if(manager.isCurrentAccount(account.id)) {
               clause = clause + " OR account=" + account.id;
            }
         }
      }
   }

   /**
    * Restricts a query to user_id 1. The transaction copies behind templates and schedules are
    * stored under user 0, so they are left out.
    */
   private String userFilter() {
      return "user_id=1";
   }

   /**
    * Runs the count statement that the RecordQuery builds and returns its single value; the cursor
    * is closed before returning.
    */
   public int countSearch(RecordQuery recordQuery) {
      Cursor cursor = database.rawQuery(recordQuery.buildCountQuery(), (String[])null);
      cursor.moveToFirst();
      int count = cursor.getInt(0);
      cursor.close();
      Log.v("VeldaVioTag/DataBaseHelper", "getComplexSearchCount() count:" + count);
      return count;
   }

   /**
    * Sums non-deleted user-1 expenses in the Bundle's date range across all current accounts,
    * optionally only those with count_in_bgt=1. With no current account it returns 0 without
    * querying.
    */
   protected long sumExpenses(Bundle bundle, boolean budgetOnly) {
      long sum = 0L;
      String accountClause = accountsClause();
      if(accountClause == null) {
         sum = 0L;
      } else {
         String whereClause = String.format("user_id=%d AND deleted=%d AND %s", 1, 0, dateFilter(bundle));
         whereClause = whereClause + String.format(" AND (%s)", accountClause);
         if(budgetOnly) {
            whereClause = whereClause + " AND count_in_bgt=1";
         }

         Cursor cursor = database.rawQuery("SELECT sum(amount) FROM EXPENSES_RECORD WHERE " + whereClause, (String[])null);
         cursor.moveToFirst();
         sum = cursor.getLong(0);
         cursor.close();
      }
      return sum;
   }

   /**
    * Computes an account's net change inside an inclusive date range with one query made of five
    * sums. Income is added and expenses are subtracted. Transfers out are subtracted by amount,
    * and transfers in are added by amount when amount_to is -2 and by amount_to otherwise. Only
    * non-deleted user-1 rows count.
    */
   public long computeAccountBalance(String startDate, String endDate, int accountId) {
      String start = startDate != null ? escapeSql(startDate) : null;
      String end = endDate != null ? escapeSql(endDate) : null;
      String filter = String.format("( strftime(\'%%J\',\'%s\',\'utc\') <= datetime AND datetime <= strftime(\'%%J\',\'%s\',\'utc\') )", start, end);
      filter = String.format("user_id=%d AND deleted=%d AND %s", 1, 0, filter);
      String incomeSql = String.format("SELECT sum(amount), 0 AS SN FROM INCOME_RECORD WHERE account=%d AND %s", accountId, filter);
      String expenseSql = String.format("SELECT sum(amount), 1 AS SN FROM EXPENSES_RECORD WHERE account=%d AND %s", accountId, filter);
      String transferOutSql = String.format("SELECT sum(amount), 2 AS SN FROM TRANSFER_RECORD WHERE from_account=%d AND %s", accountId, filter);
      String transferInSql = String.format("SELECT sum(amount), 3 AS SN FROM TRANSFER_RECORD WHERE to_account=%d AND amount_to=%d AND %s", accountId, -2L, filter);
      String transferInToAmountSql = String.format("SELECT sum(amount_to), 4 AS SN FROM TRANSFER_RECORD WHERE to_account=%d AND amount_to<>%d AND %s", accountId, -2L, filter);
      // UNION ALL keeps all five rows even when two sums are equal, where UNION would merge them.
      // The walk below depends on exactly five rows in SN order.
      String unionSql = String.format("SELECT * FROM (%s UNION ALL %s UNION ALL %s UNION ALL %s UNION ALL %s) ORDER BY SN", expenseSql, incomeSql, transferOutSql, transferInSql, transferInToAmountSql);
      Cursor cursor = database.rawQuery(unionSql, (String[])null);
      // rows come ordered by SN: income, expense, transfer out, transfer in, transfer in (own amount)
      cursor.moveToFirst();
      // Example: income 1000, expenses 300, transfers out 200, transfers in by amount 50 and by
      // amount_to 80 give 1000 - 300 - 200 + 50 + 80 = 630.
      long balance = cursor.getLong(0);
      cursor.moveToNext();
      long partial = balance - cursor.getLong(0);
      cursor.moveToNext();
      balance = partial - cursor.getLong(0);
      cursor.moveToNext();
      partial = balance + cursor.getLong(0);
      cursor.moveToNext();
      balance = partial + cursor.getLong(0);
      cursor.close();
      return balance;
   }

   /**
    * Returns user-1 major categories in ascending id order, with the cursor already on its first
    * row; the caller closes it.
    */
   public Cursor queryMajorExpenses() {
      String query = "SELECT _id, name, enabled, is_system FROM MAJOR_EXPENSES WHERE " + userFilter() + " ORDER BY _id";
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Returns the user-1 sub categories under one major category, in ascending id order, with the
    * cursor on its first row.
    */
   public Cursor querySubExpenses(int majorId) {
      String query = "SELECT _id, name, enabled, is_system FROM SUB_EXPENSES WHERE major_id=" + majorId + " AND " + userFilter() + " ORDER BY _id";
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Reads an ordinary user-1 record. The user-0 copies behind templates and schedules are read
    * through queryRecordDetail directly.
    */
   public Cursor queryRecord(DataType dataType, long id) {
      return queryRecordDetail(1, dataType, id);
   }

   /**
    * Appends paging to the built record query. Example: maxRec 20 and offsetRec 40 return rows 41
    * to 60 of that query's ordering.
    */
   public Cursor queryPage(RecordQuery recordQuery, int offsetRec, int maxRec) {
      String sql = String.format("%s LIMIT %d OFFSET %d", recordQuery.buildRecordQuery(), maxRec, offsetRec);
      Cursor cursor = database.rawQuery(sql, (String[])null);
      cursor.moveToFirst();
      Log.v("VeldaVioTag/DataBaseHelper", "multiPageComplexSearch() count:" + cursor.getCount());
      return cursor;
   }

   /**
    * Sends accounts and tags to their own reference checks. Every other DataType goes to
    * deleteSingleUseCategory, which throws for anything but the three category kinds.
    */
   public DeleteResult deleteCategory(DataType dataType, int id) {
      DeleteResult deleteResult = null;
      switch(dataType) {
      case CATE_ACCOUNT:
         deleteResult = deleteAccount(id);
         break;
      case CATE_TAG:
         deleteResult = deleteTag(id);
         break;
      default:
         deleteResult = deleteSingleUseCategory(dataType, id);
      }

      return deleteResult;
   }

   /**
    * Maps each major_type to the sum of its budget-counted, non-deleted user-1 expenses in the
    * Bundle's date range over current accounts. Categories without such expenses are absent from
    * the map, and with no current account the map is empty.
    */
   protected Map sumByMajorType(Bundle bundle) {
      Map map = new HashMap();
      String accountsClause = accountsClause();
      if(accountsClause != null) {
         String dateFilter = dateFilter(bundle);
         String whereClause = String.format("user_id=%d AND deleted=%d AND %s AND (%s) AND count_in_bgt=%d", 1, 0, dateFilter, accountsClause, 1);
         Cursor cursor = database.rawQuery("SELECT major_type, sum(amount) FROM EXPENSES_RECORD WHERE " + whereClause + " GROUP BY major_type", (String[])null);
         if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
               int majorType = cursor.getInt(0);
               long sum = cursor.getLong(1);
               map.put(majorType, sum);
               cursor.moveToNext();
            }
         }

         cursor.close();
      }

      return map;
   }

   /**
    * Groups the rows that match the query's filter for this type by account and sums their
    * amounts. The statement selects an account column, so the type must be expense or income;
    * transfer rows have from_account and to_account instead.
    */
   public Map sumByAccount(RecordQuery recordQuery, DataType dataType) {
      String tableName = tableName(dataType);
      String sql = "SELECT account, SUM(amount) FROM " + tableName + " WHERE " + recordQuery.getFilter(dataType) + " GROUP BY account";
      Cursor cursor = database.rawQuery(sql, (String[])null);
      cursor.moveToFirst();
      Map map = new HashMap();

      while(!cursor.isAfterLast()) {
         int accountId = cursor.getInt(0);
         long sum = cursor.getLong(1);
         map.put(accountId, sum);
         cursor.moveToNext();
      }

      cursor.close();
      return map;
   }

   /**
    * Removes one row by user id and id, with no bookkeeping on totals. Callers run it inside their
    * own transaction and adjust caches themselves where needed.
    */
   protected void deleteRow(DataType dataType, long rowId, int userId) {
      String table = tableName(dataType);
      String whereClause = String.format("user_id=%d AND _id=%d", userId, rowId);
      database.execSQL(String.format("DELETE FROM %s WHERE %s", table, whereClause));
   }

   /**
    * Overwrites the cached period totals and their update marker with freshly computed values,
    * then sets each listed major category's expense_sum to its BudgetItem's spent value.
    * Categories missing from the map keep their old sums. An SQL error rolls everything back and
    * returns false, leaving the previous totals.
    */
   protected boolean savePeriodSums(int updateDate, long dailyExpense, long weeklyExpense, long monthlyExpense, long budgetWeekly, long budgetMonthly, Map budgetSums) {
      database.beginTransaction();

      boolean result;
      try {
         String items = String.format("expense_update_date=%d, daily_expense=%d, weekly_expense=%d, monthly_expense=%d, bgt_exp_weekly=%d, bgt_exp_monthly=%d", updateDate, dailyExpense, weeklyExpense, monthlyExpense, budgetWeekly, budgetMonthly);
         database.execSQL(String.format("UPDATE USER_GENERAL_INFO SET %s WHERE %s", items, userFilter()));
         Iterator majorIds = budgetSums.keySet().iterator();

         while(majorIds.hasNext()) {
            int majorId = ((Integer)majorIds.next()).intValue();
            // Keys are boxed Integers, and every value must be a BudgetItem.
            BudgetItem budget = (BudgetItem)budgetSums.get(Integer.valueOf(majorId));
            String sql = String.format("UPDATE MAJOR_EXPENSES SET expense_sum=%d WHERE %s", budget.spent, idClause(majorId));
            database.execSQL(sql);
         }

         database.setTransactionSuccessful();
         result = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "savePeriodExpenseSum() failed");
         result = false;
      }

      database.endTransaction();
      return result;
   }

   // recomputes the balance delta since the balance start date; null disables the balance
   protected boolean saveAccountBalance(int accountId, AccountInfo abstractInfo) {
      String items = null;
      Long guardline;
      Bundle bundle;
      String dateFilter;
      if(abstractInfo != null) {
         bundle = new Bundle();
         // Only the start bound is set, so dateFilter returns an open-ended range from the balance
         // start date onward, inclusive.
         bundle.putString("com.veldavio.date_start", abstractInfo.date.formatDateTime());
         dateFilter = dateFilter(bundle);
         // changeAmount is rebuilt from zero by the same five-part sum as computeAccountBalance;
         // for example, expenses 300, income 1000, out 200, in 50 and in by amount_to 80 give 630.
         // The value is left in abstractInfo for the caller as well as written to balance_delta.
         abstractInfo.changeAmount = 0L;
         String whereClause = String.format("user_id=%d AND account=%d AND deleted=%d AND %s", 1, accountId, 0, dateFilter);
         Cursor cursor = database.rawQuery("SELECT sum(amount) FROM EXPENSES_RECORD WHERE " + whereClause, (String[])null);
         cursor.moveToFirst();
         abstractInfo.changeAmount -= cursor.getLong(0);
         cursor.close();
         cursor = database.rawQuery("SELECT sum(amount) FROM INCOME_RECORD WHERE " + whereClause, (String[])null);
         cursor.moveToFirst();
         abstractInfo.changeAmount += cursor.getLong(0);
         cursor.close();
         whereClause = String.format("user_id=%d AND from_account=%d AND deleted=%d AND %s", 1, accountId, 0, dateFilter);
         cursor = database.rawQuery("SELECT sum(amount) FROM TRANSFER_RECORD WHERE " + whereClause, (String[])null);
         cursor.moveToFirst();
         abstractInfo.changeAmount -= cursor.getLong(0);
         cursor.close();
         whereClause = String.format("user_id=%d AND to_account=%d AND amount_to=%d AND deleted=%d AND %s", 1, accountId, -2L, 0, dateFilter);
         cursor = database.rawQuery("SELECT sum(amount) FROM TRANSFER_RECORD WHERE " + whereClause, (String[])null);
         cursor.moveToFirst();
         abstractInfo.changeAmount += cursor.getLong(0);
         cursor.close();
         whereClause = String.format("user_id=%d AND to_account=%d AND amount_to<>%d AND deleted=%d AND %s", 1, accountId, -2L, 0, dateFilter);
         cursor = database.rawQuery("SELECT sum(amount_to) FROM TRANSFER_RECORD WHERE " + whereClause, (String[])null);
         cursor.moveToFirst();
         abstractInfo.changeAmount += cursor.getLong(0);
         cursor.close();
         // The guard line is stored only while the warning is on; otherwise 0 is written.
         if(abstractInfo.checked) {
            guardline = Long.valueOf(abstractInfo.limitAmount);
         } else {
            guardline = Long.valueOf(0L);
         }

         items = String.format("balance_enabled=%d, balance_init_value=%d, balance_delta=%d, balance_datetime=strftime(\'%%J\',\'%s\',\'utc\'), balance_warning_enabled=%d, balance_guardline=%d, balance_widget=%d", 1, abstractInfo.startAmount, abstractInfo.changeAmount, abstractInfo.date.formatDateTime(), boolToInt(abstractInfo.checked), guardline, boolToInt(abstractInfo.overLimit));
      } else {
         // A null settings object only turns tracking off and leaves the other balance columns as
         // they were.
         items = "balance_enabled=0";
      }

      database.beginTransaction();

      boolean result;
      try {
         String sql = String.format("UPDATE ACCOUNT_DEFINE SET %s WHERE %s", items, idClause(accountId));
         database.execSQL(sql);
         database.setTransactionSuccessful();
         result = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "saveAccountBalance() failed");
         result = false;
      }

      database.endTransaction();
      return result;
   }

   /**
    * Moves a schedule to its next date and resets reminder_sent to 0, so the flag set by
    * setReminderSent starts over for the new date.
    */
   protected boolean updateNextScheduledDate(int id, DateTime nextDate) {
      boolean result = true;
      database.beginTransaction();

      try {
         String items = String.format("next_date=strftime(\'%%J\',\'%s\',\'utc\'), reminder_sent=%d", nextDate.formatDateTime(), 0);
         database.execSQL("UPDATE SCHEDULED_TRANSACTION SET " + items + " WHERE " + idClause(id));
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateNextScheduledDate() failed");
         result = false;
      }

      database.endTransaction();
      return result;
   }

   /**
    * Inserts a new user-1 expense. When its account is current, it adds the amount to each period
    * cache whose snapshot range contains the date, and also to the budget-counted sums and the
    * category's expense_sum when count_in_bgt is set. The account balance is charged last. Any
    * exception rolls back the whole transaction and returns false.
    */
   protected boolean addExpense(ExpenseTrans expenseRec, TotalsSnapshot undoItem) {
      boolean success = true;
      database.beginTransaction();

      try {
         insertExpenseInternal(expenseRec, 1);
         SystemEngine engine = SystemEngine.getInstance(appContext);
         AccountList accountList = engine.getAccountManager();
         if(accountList.isCurrentAccount(expenseRec.accountId)) {
            String columns = null;
            // All caches end up in one SET list. Example: a flagged 250 dated today, inside all
            // three ranges, adds 250 to the daily, weekly, bgt_exp_weekly, monthly and
            // bgt_exp_monthly columns in a single UPDATE.
            if(VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.dailyBundle)) {
               columns = "daily_expense=daily_expense+" + expenseRec.amount;
               undoItem.dailyTotal = expenseRec.amount;
            }

            if(VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.weeklyBundle)) {
               String weekly = "weekly_expense=weekly_expense+" + expenseRec.amount;
               if(expenseRec.flagged) {
                  weekly = weekly + ", bgt_exp_weekly=bgt_exp_weekly+" + expenseRec.amount;
                  undoItem.weeklyBalance = expenseRec.amount;
               }

               undoItem.weeklyTotal = expenseRec.amount;
               if(columns != null) {
                  weekly = columns + ", " + weekly;
               }

               columns = weekly;
            }

            if(VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.monthlyBundle)) {
               String monthly = "monthly_expense=monthly_expense+" + expenseRec.amount;
               if(expenseRec.flagged) {
                  monthly = monthly + ", bgt_exp_monthly=bgt_exp_monthly+" + expenseRec.amount;
                  undoItem.monthlyBalance = expenseRec.amount;
               }

               undoItem.monthlyTotal = expenseRec.amount;
               if(columns != null) {
                  monthly = columns + ", " + monthly;
               }

               columns = monthly;
            }

            if(columns != null) {
               database.execSQL(String.format("UPDATE USER_GENERAL_INFO SET %s WHERE %s", columns, userFilter()));
            }

            // The category sum checks allBundle, not the weekly or monthly range. The budget>0
            // condition limits it to categories that have a budget.
            if(expenseRec.flagged && VeldaVioUtils.isInDateRange(expenseRec.date.formatDateTime(), undoItem.allBundle)) {
               String sumColumn = "expense_sum=expense_sum+" + expenseRec.amount;
               String where = "budget>0 AND " + idClause(expenseRec.categoryId);
               database.execSQL(String.format("UPDATE MAJOR_EXPENSES SET %s WHERE %s", sumColumn, where));
               undoItem.budgetTotals.put(expenseRec.categoryId, Long.valueOf(expenseRec.amount));
            }
         }

         adjustAccountBalance(expenseRec.date, expenseRec.accountId, -expenseRec.amount, undoItem);
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertExpenses() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Inserts a new user-1 income and credits its account balance. Income leaves the period expense
    * caches alone.
    */
   protected boolean addIncome(IncomeTrans incomeRec, TotalsSnapshot undoItem) {
      boolean success = true;
      database.beginTransaction();

      try {
         insertIncomeInternal(incomeRec, 1);
         adjustAccountBalance(incomeRec.date, incomeRec.accountId, incomeRec.amount, undoItem);
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertIncome() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Saves any kind of record: an id of -1 means insert, anything else update. It notifies the
    * record's own table channel and then the combined one, whether or not the save succeeded. A
    * TransBase of any other subclass is not saved; it returns false but still triggers the
    * combined notification.
    */
   protected boolean saveTransaction(TransBase record, TotalsSnapshot undoItem) {
      boolean isNew = record.id == -1L;
      boolean success = false;
      NotifyCenter center = NotifyCenter.getInstance();
      if(record instanceof ExpenseTrans) {
         success = isNew?addExpense((ExpenseTrans)record, undoItem):updateExpense((ExpenseTrans)record, undoItem);
         center.notifyDbChange("table_expense_trans");
      } else if(record instanceof IncomeTrans) {
         success = isNew?addIncome((IncomeTrans)record, undoItem):updateIncome((IncomeTrans)record, undoItem);
         center.notifyDbChange("table_income_trans");
      } else if(record instanceof TransferTrans) {
         success = isNew?addTransfer((TransferTrans)record, undoItem):updateTransfer((TransferTrans)record, undoItem);
         center.notifyDbChange("table_transfer_trans");
      }

      center.notifyDbChange("table_all_trans");
      return success;
   }

   // template records are stored with user_id 0
   protected boolean saveRecordTemplate(ListItem template) {
      boolean isNewTemplate = false;
      database.beginTransaction();

      boolean result;
      try {
         // A transaction with no id is first stored as a user-0 copy, which gives it an id for the
         // template row to point at.
         if(template.transaction.id == -1L) {
            switch(template.kind) {
            case EXPENSE:
               insertExpenseInternal((ExpenseTrans)template.transaction, 0);
               break;
            case INCOME:
               insertIncomeInternal((IncomeTrans)template.transaction, 0);
            default:
               break;
            }

            isNewTemplate = true;
         }

         String sql;
         // An existing template that has just received a new transaction copy first drops its
         // previous copy, found by template id through SystemEngine, and the row is then
         // repointed.
         if(template.id != -1) {
            if(isNewTemplate) {
               ListItem oldTemplate = SystemEngine.getInstance(appContext).getBackupManager().getTemplateById(template.id);
               deleteRow(toDbTable(oldTemplate.kind), oldTemplate.transaction.id, 0);
            }

            // record_type stores the TransactionType ordinal, which queryRecordTemplates and
            // deleteRecordTemplate turn back into the enum with values().
            String items = String.format("name=\'%s\', record_type=%d, record_id=%d", escapeSql(template.label), template.kind.ordinal(), template.transaction.id);
            sql = String.format("UPDATE %s SET %s WHERE %s", tableName(DataType.RECORD_TEMPLATE), items, idClause(template.id));
         } else {
            // A new template takes the next custom id, from 5000 up, and its row is stored under
            // user 1 while its transaction copy stays under user 0.
            template.id = nextCustomId(DataType.RECORD_TEMPLATE);
            String column = String.format("(%d, %d, \'%s\', %d, %d)", 1, template.id, escapeSql(template.label), template.kind.ordinal(), template.transaction.id);
            sql = String.format("INSERT INTO %s %s VALUES %s", tableName(DataType.RECORD_TEMPLATE), "(user_id, _id, name, record_type, record_id)", column);
         }

         database.execSQL(sql);
         database.setTransactionSuccessful();
         result = true;
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "saveRecordTemplate() failed");
         result = false;
      }

      database.endTransaction();
      return result;
   }

   // scheduled records are stored with user_id 0
   protected boolean saveScheduledTrans(ScheduledRecord scheduledRecord) {
      boolean isNewSchedule = false;
      database.beginTransaction();

      boolean result;
      try {
         // An unsaved transaction is stored as a user-0 copy first, so its new id can go into
         // record_id.
         if(scheduledRecord.transaction.id == -1L) {
            switch(scheduledRecord.kind) {
            case EXPENSE:
               insertExpenseInternal((ExpenseTrans)scheduledRecord.transaction, 0);
               break;
            case INCOME:
               insertIncomeInternal((IncomeTrans)scheduledRecord.transaction, 0);
               break;
            case TRANSFER:
               insertTransferInternal((TransferTrans)scheduledRecord.transaction, 0);
               break;
            default:
               break;
            }

            isNewSchedule = true;
         }

         String columns;
         String sql;
         String endDate = "NULL";
         int repeatBase;
         // A one-off schedule keeps repeat_base at -1. A repeating one stores its unit's ordinal
         // and an end date, or NULL when it has none.
         if(scheduledRecord.repeatTimes > 0) {
            repeatBase = scheduledRecord.repeatUnit.ordinal();
            if(scheduledRecord.endDate != null) {
               endDate = String.format("strftime(\'%%J\',\'%s\',\'utc\')", scheduledRecord.endDate.formatDateTime());
            }
         } else {
            repeatBase = -1;
         }

         // An existing schedule that has just received a new transaction copy first deletes its
         // previous copy, found by schedule id through SystemEngine.
         if(scheduledRecord.id != -1) {
            if(isNewSchedule) {
               ScheduledRecord scheduledItem = SystemEngine.getInstance(appContext).getProfileStore().findScheduledById(scheduledRecord.id);
               deleteRow(toDbTable(scheduledItem.kind), scheduledItem.transaction.id, 0);
            }

            // reminder_sent is written from the enabled flag, and queryScheduledTrans reads that
            // same column back into enabled.
            sql = String.format("action=%d, reminder=%d, next_date=strftime(\'%%J\',\'%s\',\'utc\'), repeat_base=%d, repeat_base_num=%d, end_date=%s, record_type=%d, record_id=%d, reminder_sent=%d", scheduledRecord.saveMode.ordinal(), scheduledRecord.reminderDays, scheduledRecord.startDate.formatDateTime(), repeatBase, scheduledRecord.repeatTimes, endDate, scheduledRecord.kind.ordinal(), scheduledRecord.transaction.id, boolToInt(scheduledRecord.enabled));
            sql = "UPDATE SCHEDULED_TRANSACTION SET " + sql + " WHERE " + idClause(scheduledRecord.id);
         } else {
            scheduledRecord.id = nextCustomId(DataType.SCHEDULED_TRANS);
            columns = "user_id, _id, action, reminder, next_date, repeat_base, repeat_base_num, end_date, record_type, record_id, reminder_sent";
            sql = String.format("(%d, %d, %d, %d, strftime(\'%%J\',\'%s\',\'utc\'), %d, %d, %s, %d, %d, %d)", 1, scheduledRecord.id, scheduledRecord.saveMode.ordinal(), scheduledRecord.reminderDays, scheduledRecord.startDate.formatDateTime(), repeatBase, scheduledRecord.repeatTimes, endDate, scheduledRecord.kind.ordinal(), scheduledRecord.transaction.id, boolToInt(scheduledRecord.enabled));
            sql = "INSERT INTO SCHEDULED_TRANSACTION (" + columns + ") VALUES " + sql;
         }

         database.execSQL(sql);
         database.setTransactionSuccessful();
         result = true;
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "saveScheduledTrans() failed");
         result = false;
      }

      database.endTransaction();
      return result;
   }

   /**
    * Inserts a new user-1 transfer. With a snapshot, it debits the source account by amount and
    * credits the destination by amount when toAmount is -2, and by toAmount otherwise. With a null
    * snapshot the row is stored and no balance changes.
    */
   protected boolean addTransfer(TransferTrans transferRec, TotalsSnapshot undoItem) {
      boolean success = true;
      database.beginTransaction();

      try {
         insertTransferInternal(transferRec, 1);
         if(undoItem != null) {
            adjustAccountBalance(transferRec.date, transferRec.fromAccountId, -transferRec.amount, undoItem);
            if(transferRec.toAmount == -2L) {
               adjustAccountBalance(transferRec.date, transferRec.toAccountId, transferRec.amount, undoItem);
            } else {
               adjustAccountBalance(transferRec.date, transferRec.toAccountId, transferRec.toAmount,  undoItem);
            }
         }

         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertTransfer() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Writes the next custom id into the account object before inserting, and the new row starts
    * with balance tracking off.
    */
   protected boolean addAccount(RecordInfo account) {
      boolean success = true;
      account.id = nextCustomId(DataType.CATE_ACCOUNT);
      String items = String.format("(%d, %d, \'%s\', %d, %d, %d, %d)", 1, account.id, escapeSql(account.name), account.book.id, account.account.id, boolToInt(account.enabled), 0);
      database.beginTransaction();

      try {
         database.execSQL("INSERT INTO ACCOUNT_DEFINE (user_id, _id, name, abs_id, currency_id, enabled, balance_enabled) VALUES " + items);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertAccountCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * In one transaction, writes the overall budget settings, then each major category's budget
    * from the summary map, then sets the budget of every id in deletedBudgets to 0. The zeroing
    * runs last, so an id found in both collections ends up at 0.
    */
   protected boolean saveBudget(BudgetSummary summary, List deletedBudgets) {
      boolean success = true;
      database.beginTransaction();

      try {
         String key = String.format("budget_period=%d, total_budget=%d, total_budget_warning=%d, total_budget_widget=%d", summary.period.ordinal(), summary.budget, boolToInt(summary.checked), boolToInt(summary.overLimit));
         String whereClause = String.format("user_id=%d", 1);
         database.execSQL(String.format("UPDATE USER_GENERAL_INFO SET %s WHERE %s", key, whereClause));
         Iterator budgetIds = summary.budgets.keySet().iterator();

         int deletedId;
         BudgetItem deletedBudget;
         while(budgetIds.hasNext()) {
            deletedId = ((Integer)budgetIds.next()).intValue();
            deletedBudget = (BudgetItem)summary.budgets.get(Integer.valueOf(deletedId));
            String value = String.format("budget=%d, budget_warning=%d, budget_widget=%d", deletedBudget.budget, boolToInt(deletedBudget.limitOn), boolToInt(deletedBudget.checked));
            String idFilter = idClause(deletedId);
            database.execSQL(String.format("UPDATE MAJOR_EXPENSES SET %s WHERE %s", value, idFilter));
         }

         Iterator deletedIterator = deletedBudgets.iterator();

         while(deletedIterator.hasNext()) {
            deletedId = ((Integer)deletedIterator.next()).intValue();
            String idFilter = idClause(deletedId);
            String clause = String.format("UPDATE MAJOR_EXPENSES SET budget=0 WHERE %s", idFilter);
            database.execSQL(clause);
         }

         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "saveBudget() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * A custom income category gets its id from nextCustomId and is marked non-system with
    * is_system 0.
    */
   protected boolean addIncomeCategory(SimpleInfo incomeInfo) {
      boolean success = true;
      incomeInfo.id = nextCustomId(DataType.CATE_INCOME);
      String values = String.format("(%d, %d, \'%s\', %d, %d)", 1, incomeInfo.id, escapeSql(incomeInfo.name), boolToInt(incomeInfo.enabled), 0);
      database.beginTransaction();

      try {
         database.execSQL("INSERT INTO INCOME_DEFINE (user_id, _id, name, enabled, is_system) VALUES " + values);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertIncomeCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * A new major category starts with a budget of 0, which keeps it out of queryBudgets and out of
    * the expense_sum updates until a budget is saved.
    */
   protected boolean addMajorCategory(ListInfo majorInfo) {
      boolean success = true;
      majorInfo.id = nextCustomId(DataType.CATE_EXP_MAJOR);
      String values = String.format("(%d, %d, \'%s\', 0, %d, %d)", 1, majorInfo.id, escapeSql(majorInfo.name), boolToInt(majorInfo.enabled), 0);
      database.beginTransaction();

      try {
         database.execSQL("INSERT INTO MAJOR_EXPENSES (user_id, _id, name, budget, enabled, is_system) VALUES " + values);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertMajorExpCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * code is written to major_id and links the sub category to its major category.
    */
   protected boolean addSubCategory(CodeInfo subInfo) {
      boolean success = true;
      subInfo.id = nextCustomId(DataType.CATE_EXP_SUB);
      String values = String.format("(%d, %d, \'%s\', %d, %d, %d)", 1, subInfo.id, escapeSql(subInfo.name), boolToInt(subInfo.enabled), subInfo.code, 0);
      database.beginTransaction();

      try {
         database.execSQL("INSERT INTO SUB_EXPENSES (user_id, _id, name, enabled, major_id, is_system) VALUES " + values);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertSubExpCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * A custom tag gets its id from nextCustomId; only the name and enabled flag are stored.
    */
   protected boolean addTagCategory(FlagInfo flagInfo) {
      boolean success = true;
      flagInfo.id = nextCustomId(DataType.CATE_TAG);
      String values = String.format("(%d, %d, \'%s\', %d)", 1, flagInfo.id, escapeSql(flagInfo.name), boolToInt(flagInfo.enabled));
      database.beginTransaction();

      try {
         database.execSQL("INSERT INTO TAG_DEFINE (user_id, _id, name, enabled) VALUES " + values);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "insertTagCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Disabling a major category also sets its budget to 0, and disabling an account turns off its
    * balance tracking. Enabling restores neither.
    */
   public boolean setEnabled(DataType dataType, int id, boolean enabled) {
      boolean result = true;
      database.beginTransaction();

      try {
         String sql = "enabled=" + boolToInt(enabled);
         if(!enabled) {
            if(dataType == DataType.CATE_EXP_MAJOR) {
               sql = sql + ", budget=0";
            } else if(dataType == DataType.CATE_ACCOUNT) {
               sql = sql + ", balance_enabled=0";
            }
         }

         sql = String.format("UPDATE %s SET %s WHERE %s", tableName(dataType), sql, idClause(id));
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateEnabledField() failed");
         result = false;
      }

      database.endTransaction();
      return result;
   }

   /**
    * Reads the stored values first, then deletes the user-1 row and undoes its effects in one
    * transaction. For an expense on a current account this covers the period caches, the
    * budget-counted caches and the category sum, each within range; for every kind it covers the
    * account balances. The snapshot collects the negated deltas. Notifications go out after the
    * transaction whether it succeeded or not. dataType must be one of the three record kinds.
    */
   protected boolean deleteRecord(DataType dataType, long id, TotalsSnapshot undoItem) {
      Cursor cursor = queryRecord(dataType, id);
      long amount = 0L;
      DateTime date = null;
      int categoryId = 0;
      int accountId = 0;
      boolean inBudget = false;
      long toAmount = 0L;
      int fromAccountId = 0;
      int toAccountId = 0;
      switch(dataType) {
      case REC_EXPENSE:
         amount = cursor.getLong(0);
         date = new DateTime(cursor.getString(1));
         categoryId = cursor.getInt(2);
         accountId = cursor.getInt(4);
         inBudget = intToBool(cursor.getInt(13));
         break;
      case REC_INCOME:
         amount = cursor.getLong(0);
         date = new DateTime(cursor.getString(1));
         accountId = cursor.getInt(3);
         break;
      case REC_TRANSFER:
         amount = cursor.getLong(0);
         date = new DateTime(cursor.getString(1));
         fromAccountId = cursor.getInt(2);
         toAccountId = cursor.getInt(3);
         toAmount = cursor.getLong(8);
      }

      cursor.close();
      database.beginTransaction();
      String changedTable = null;

      boolean result;
      try {
         deleteRow(dataType, id, 1);
         long delta;
         switch(dataType) {
         case REC_EXPENSE:
            AccountList accountList = SystemEngine.getInstance(appContext).getAccountManager();
            if(accountList.isCurrentAccount(accountId)) {
               String columns = null;
               if(VeldaVioUtils.isInDateRange(date.formatDateTime(), undoItem.dailyBundle)) {
                  columns = "daily_expense=daily_expense-" + amount;
                  undoItem.dailyTotal = -amount;
               }

               if(VeldaVioUtils.isInDateRange(date.formatDateTime(), undoItem.weeklyBundle)) {
                  String weekly = "weekly_expense=weekly_expense-" + amount;
                  if(inBudget) {
                     weekly = weekly + ", bgt_exp_weekly=bgt_exp_weekly-" + amount;
                     undoItem.weeklyBalance = -amount;
                  }

                  undoItem.weeklyTotal = -amount;
                  if(columns != null) {
                     weekly = columns + ", " + weekly;
                  }

                  columns = weekly;
               }

               if(VeldaVioUtils.isInDateRange(date.formatDateTime(), undoItem.monthlyBundle)) {
                  String monthly = "monthly_expense=monthly_expense-" + amount;
                  if(inBudget) {
                     monthly = monthly + ", bgt_exp_monthly=bgt_exp_monthly-" + amount;
                     undoItem.monthlyBalance = -amount;
                  }

                  undoItem.monthlyTotal = -amount;
                  if(columns != null) {
                     monthly = columns + ", " + monthly;
                  }

                  columns = monthly;
               }

               if(columns != null) {
                  database.execSQL(String.format("UPDATE USER_GENERAL_INFO SET %s WHERE %s", columns, userFilter()));
               }

               if(inBudget && VeldaVioUtils.isInDateRange(date.formatDateTime(), undoItem.allBundle)) {
                  String sumColumn = "expense_sum=expense_sum-" + amount;
                  String where = "budget>0 AND " + idClause(categoryId);
                  database.execSQL(String.format("UPDATE MAJOR_EXPENSES SET %s WHERE %s", sumColumn, where));
                  undoItem.budgetTotals.put(categoryId, Long.valueOf(-amount));
               }
            }

            // Deleting an expense gives its amount back to the account, deleting income takes it
            // away, and deleting a transfer returns amount to the source and takes amount or
            // amount_to from the destination.
            adjustAccountBalance(date, accountId, amount, undoItem);
            changedTable = "table_expense_trans";
            break;
         case REC_INCOME:
            delta = -amount;
            adjustAccountBalance(date, accountId, delta, undoItem);
            changedTable = "table_income_trans";
            break;
         case REC_TRANSFER:
            delta = amount;
            adjustAccountBalance(date, fromAccountId, delta, undoItem);
            if(toAmount == -2L) {
               delta = -amount;
               adjustAccountBalance(date, toAccountId, delta, undoItem);
            } else {
               delta = toAmount;
               adjustAccountBalance(date, toAccountId, -delta, undoItem);
            }

            changedTable = "table_transfer_trans";
         }

         database.setTransactionSuccessful();
         result = true;
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "deleteRecord() failed");
         result = false;
      }

      database.endTransaction();
      NotifyCenter center = NotifyCenter.getInstance();
      center.notifyDbChange(changedTable);
      center.notifyDbChange("table_all_trans");
      return result;
   }

   /**
    * True when the query that RecordQuery builds for this type and id returns at least one row.
    */
   public boolean recordExists(RecordQuery recordQuery, DataType dataType, long id) {
      Cursor cursor = database.rawQuery(recordQuery.buildIdQuery(dataType, id), (String[])null);
      boolean exists = cursor.getCount() > 0;
      cursor.close();
      return exists;
   }

   /**
    * Stores the quick-add action as its enum ordinal, so reordering the QuickAddAction constants
    * would change what stored values mean.
    */
   protected boolean saveWidgetSettings(QuickAddAction action, boolean statWidget) {
      boolean success = true;
      database.beginTransaction();

      try {
         String sql = String.format("UPDATE USER_GENERAL_INFO SET widget_quick_add=%d, dwm_stat_widget=%d WHERE user_id=%d", action.ordinal(), boolToInt(statWidget), 1);
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "saveWidgetGeneralInfo() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Copies the live file to the given path with the FILE_MARK header in front, which is the form
    * restoreFromSdCard expects. Returns false when storage is not mounted or the copy throws.
    */
   public boolean backupToSdCard(String filePath) {
      boolean success = true;
      if(Environment.getExternalStorageState().equals("mounted")) {
         try {
            File backupFile = new File(filePath);
            File dbFile = appContext.getFileStreamPath("vault.a");
            copyDatabaseFile(appContext, false, dbFile.getAbsolutePath(), backupFile.getAbsolutePath(), MarkType.ADD_MARK);
         } catch (Exception ex) {
            Log.e("VeldaVioTag/DataBaseHelper", "backupDBToSDCard() SD card write failed");
            success = false;
         }
      } else {
         Log.e("VeldaVioTag/DataBaseHelper", "backupDBToSDCard() SD card is not ready");
         success = false;
      }
      return success;
   }

   /**
    * Returns user-1 income categories in ascending id order, with the cursor on its first row.
    */
   public Cursor queryIncomeCategories() {
      String query = "SELECT _id, name, enabled, is_system FROM INCOME_DEFINE WHERE " + userFilter() + " ORDER BY _id";
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Runs SQL supplied by the caller on the shared handle. The cursor is not moved, and the caller
    * must close it.
    */
   public Cursor rawQuery(String sql) {
      return database.rawQuery(sql, (String[])null);
   }

   /**
    * Builds one report from the Bundle's filters: date and amount ranges, accounts, expense
    * categories, income categories and tags, all ANDed onto non-deleted user-1 rows.
    * statistics_type selects the table and grouping. The result holds one TimedItem per group,
    * largest sum first, each with its share of the total as a percentage string.
    */
   public List statisticsReport(Bundle bundle) {
      String clause = amountFilter(bundle);
      String whereClause = String.format("user_id=%d AND deleted=%d AND %s", 1, 0, dateFilter(bundle));

      if(clause != null) {
         whereClause = whereClause + " AND " + clause;
      }

      clause = null;
      int[] ids = bundle.getIntArray("com.veldavio.account_type");
      if(ids != null) {
         clause = accountClause(DataType.REC_EXPENSE, ids);
         whereClause = whereClause + " AND " + clause;
      } else {
         Log.e("VeldaVioTag/DataBaseHelper", "getExpOrIncReportStatResult(): account filter is null");
      }

      // Category filters for both record kinds are added whatever statistics_type is, so a Bundle
      // for one table must not carry the other table's category keys.
      String filter = expenseCategoryFilter(bundle);
      if(filter != null) {
         whereClause = whereClause + " AND " + filter;
      }


      ids = bundle.getIntArray("com.veldavio.income_category");
      if(ids != null) {
         clause = categoryClause(DataType.REC_INCOME, ids, true);
         whereClause = whereClause + " AND " + clause;
      }

      int[] tagIds = bundle.getIntArray("com.veldavio.tags");
      if(tagIds != null) {
         clause = tagsClause(tagIds);
         whereClause = whereClause + " AND " + clause;
      }

      String statementSql;
      // Type 0 groups expenses by major category, 1 expenses by account, 4 income by category, 5
      // income by account, and 6 expenses by sub category. Any other value leaves the statement
      // null.
      switch(bundle.getInt("com.veldavio.statistics_type")) {
      case 0:
         statementSql = "SELECT major_type, sum(amount) AS _sum FROM EXPENSES_RECORD WHERE " + whereClause + " GROUP BY major_type ORDER BY _sum DESC";
         break;
      case 1:
         statementSql = "SELECT account, sum(amount) AS _sum FROM EXPENSES_RECORD WHERE " + whereClause + " GROUP BY account ORDER BY _sum DESC";
         break;
      case 4:
         statementSql = "SELECT income_type, sum(amount) AS _sum FROM INCOME_RECORD WHERE " + whereClause + " GROUP BY income_type ORDER BY _sum DESC";
         break;
      case 5:
         statementSql = "SELECT account, sum(amount) AS _sum FROM INCOME_RECORD WHERE " + whereClause + " GROUP BY account ORDER BY _sum DESC";
         break;
      case 6:
         // sub categories plus major categories of records without sub category (third column 1)
         String subSql = String.format("SELECT sub_type, sum(amount) AS _sum, 0 FROM EXPENSES_RECORD WHERE sub_type<>%d AND %s GROUP BY sub_type", -1, whereClause);
         String majorSql = String.format("SELECT major_type, sum(amount) AS _sum, 1 FROM EXPENSES_RECORD WHERE sub_type=%d AND %s GROUP BY major_type", -1, whereClause);
         statementSql = String.format("SELECT * FROM (%s UNION ALL %s) ORDER BY _sum DESC", subSql, majorSql);
         break;
      default:
         statementSql = null;
      }

      List result = new ArrayList();
      Cursor cursor = database.rawQuery(statementSql, (String[])null);
      cursor.moveToFirst();
      long total = 0L;
      SystemEngine tmpEngine = SystemEngine.getInstance(appContext);

      while(!cursor.isAfterLast()) {
         TimedItem item = new TimedItem();
         int itemId = cursor.getInt(0);
         item.id = itemId;
         switch(bundle.getInt("com.veldavio.statistics_type")) {
         case 0:
            item.name = tmpEngine.getMajor(itemId).name;
            break;
         case 1:
         case 5:
            item.name = tmpEngine.getAccount(itemId).name;
            break;
         case 4:
            item.name = tmpEngine.getIncome(itemId).name;
            break;
         case 6:
            // Rows from the second half stand for a major category with no sub category: the name
            // gets a '*' suffix, id becomes -1 and the category id moves to majorId.
            if(cursor.getInt(2) == 0) {
               item.name = tmpEngine.getSub(itemId).name;
            } else {
               item.name = tmpEngine.getMajor(itemId).name + "*";
               item.id = -1;
               item.majorId = itemId;
            }
            break;
         default:
            break;
         }

         // The group's sum is stored in the time field of TimedItem, and the running total feeds
         // the percentages below.
         item.time = cursor.getLong(1);
         result.add(item);
         total += item.time;
         cursor.moveToNext();
      }

      cursor.close();

      TimedItem item;
      // The percentage is assigned in the loop's update clause after each item is fetched.
      // Example: 250 out of 1000 gives '25.00%'. String.format uses the default locale, which
      // decides the decimal separator.
      for(Iterator iterator = result.iterator(); iterator.hasNext(); item.category = String.format("%.2f%%", Float.valueOf((float)item.time / (float)total * 100.0F))) {
         item = (TimedItem)iterator.next();
      }

      return result;
   }

   /**
    * Writes up to three CSV files to the root of external storage, one for each record kind whose
    * filter is set and matches rows. All files share a timestamp prefix and start with a header
    * line from string resources. Rows are newest first, end with CRLF, and their text fields go
    * through CsvEscaper. Returns the names of the files written, which may be none, or null after
    * any exception.
    */
   public List exportCsv(RecordQuery recordQuery) {
      Time t = new Time();
      t.setToNow();
      // Time.month counts from 0, so 1 is added. Every part is zero-padded, so the names sort by
      // time.
      String outputFilePrefix = String.format("%04d%02d%02d_%02d%02d%02d_", t.year, t.month + 1, t.monthDay, t.hour, t.minute, t.second);

      List fileNameList = new ArrayList();
      Cursor cursor = null;
      SystemEngine se = SystemEngine.getInstance(appContext);
      CsvEscaper escaper = new CsvEscaper(',');

      try {
         if(recordQuery.expenseFilter != null) {
            // Uses the same column order as queryRecordDetail, so readExpense can map each row.
            String expenseQuery = "SELECT amount, strftime(\'%Y %m %d %H %M\', datetime, \'localtime\'), major_type, sub_type, account, tag_0, tag_1, tag_2, note, loc_lat, loc_long, loc_address, picture, count_in_bgt FROM EXPENSES_RECORD WHERE " + recordQuery.expenseFilter  + " ORDER BY datetime DESC";
            cursor = database.rawQuery(expenseQuery, (String[])null);
            if(cursor.getCount() > 0) {
               String filename = outputFilePrefix + "expense.csv";
               fileNameList.add(filename);
               File outputFile = new File(Environment.getExternalStorageDirectory(), filename);
               // Opening with append set to false truncates any existing file with the same name.
               FileOutputStream fos = new FileOutputStream(outputFile, false);
               PrintWriter pw = new PrintWriter(fos);
               pw.write(appContext.getText(R.string.csv_header_exp).toString() + "\r\n");
               cursor.moveToFirst();

               while(!cursor.isAfterLast()) {
                  String field;
                  Iterator iterator;
                  int tagId;
                  ExpenseTrans record = readExpense(cursor);
                  // Each row holds date, time, account, amount, the name of the account's currency
                  // entry (the id addAccount stores as currency_id), category, sub category,
                  // picture, location, tags and note.
                  String output = record.date.formatDate() + ',' + record.date.formatTime();
                  RecordInfo account = se.getAccount(record.accountId);
                  output = output + ',' + escaper.toCsvField(account.name);
                  output = output + ',' + AmountFormat.formatAmount(record.amount);
                  output = output + ',' + account.account.name;
                  output = output + ',' + escaper.toCsvField(se.getMajor(record.categoryId).name);
                  field = null;
                  // A sub category id of -1 means none, and then null is passed to toCsvField.
                  if(record.subCategoryId != -1) {
                     field = se.getSub(record.subCategoryId).name;
                  }

                  field = escaper.toCsvField(field);
                  output = output + ',' + field;
                  field = escaper.toCsvField(record.title);
                  output = output + ',' + field;
                  // Location is written only for a valid latitude. The address, when not empty, is
                  // placed directly before '(lat,long)' with five decimals each, as in
                  // '(1.50000,2.25000)'.
                  if(GeoUtil.isValidCoordinate(record.latitude)) {
                     field = String.format("(%.5f,%.5f)", record.latitude, record.longitude);
                     if(record.address.length() > 0) {
                        field = record.address + field;
                     }
                  } else {
                     field = null;
                  }

                  field = escaper.toCsvField(field);
                  output = output + ',' + field;
                  iterator = record.tagIds.iterator();

                  // Tag names are joined with ', ' into one field, which toCsvField then escapes
                  // as a whole.
                  field = null;
                  while(iterator.hasNext()) {
                     tagId = ((Integer)iterator.next()).intValue();
                     if(field == null) {
                        field = se.getTag(tagId).name;
                     } else {
                        field = field + ", " + se.getTag(tagId).name;
                     }
                  }

                  field = escaper.toCsvField(field);
                  output = output + ',' + field;
                  field = escaper.toCsvField(record.note);
                  output = output + ',' + field;
                  pw.write(output + "\r\n");
                  cursor.moveToNext();
               }

               pw.close();
            }

            cursor.close();
         }

         if(recordQuery.incomeFilter != null) {
            String incomeQuery = "SELECT amount, strftime(\'%Y %m %d %H %M\', datetime, \'localtime\'), income_type, account, tag_0, tag_1, tag_2, note, picture FROM INCOME_RECORD WHERE " + recordQuery.incomeFilter  + " ORDER BY datetime DESC";
            cursor = database.rawQuery(incomeQuery, (String[])null);
            if(cursor.getCount() > 0) {
               String filename = outputFilePrefix + "income.csv";
               fileNameList.add(filename);
               File outputFile = new File(Environment.getExternalStorageDirectory(), filename);
               FileOutputStream fos = new FileOutputStream(outputFile, false);
               PrintWriter pw = new PrintWriter(fos);
               pw.write(appContext.getText(R.string.csv_header_inc).toString() + "\r\n");
               cursor.moveToFirst();

               while(!cursor.isAfterLast()) {
                  String field;
                  Iterator iterator;
                  int tagId;

                  IncomeTrans incomeRecord = readIncome(cursor);
                  String output = incomeRecord.date.formatDate() + ',' + incomeRecord.date.formatTime();
                  RecordInfo account = se.getAccount(incomeRecord.accountId);
                  output = output + ',' + escaper.toCsvField(account.name);
                  output = output + ',' + AmountFormat.formatAmount(incomeRecord.amount);
                  output = output + ',' + account.account.name;
                  output = output + ',' + escaper.toCsvField(se.getIncome(incomeRecord.categoryId).name);
                  field = escaper.toCsvField(incomeRecord.title);
                  output = output + ',' + field;
                  iterator = incomeRecord.tagIds.iterator();

                  field = null;
                  while(iterator.hasNext()) {
                     tagId = ((Integer)iterator.next()).intValue();
                     if(field == null) {
                        field = se.getTag(tagId).name;
                     } else {
                        field = field + ", " + se.getTag(tagId).name;
                     }
                  }

                  field = escaper.toCsvField(field);
                  output = output + ',' + field;
                  field = escaper.toCsvField(incomeRecord.note);
                  output = output + ',' + field;
                  pw.write(output + "\r\n");
                  cursor.moveToNext();
               }

               pw.close();
            }

            cursor.close();
         }

         if(recordQuery.transferFilter != null) {
            String transferQuery = "SELECT amount, strftime(\'%Y %m %d %H %M\', datetime, \'localtime\'), from_account, to_account, tag_0, tag_1, tag_2, note, amount_to, picture FROM TRANSFER_RECORD WHERE " + recordQuery.transferFilter + " ORDER BY datetime DESC";
            cursor = database.rawQuery(transferQuery, (String[])null);
            if(cursor.getCount() > 0) {
               String filename = outputFilePrefix + "transfer.csv";
               fileNameList.add(filename);
               File outputFile = new File(Environment.getExternalStorageDirectory(), filename);
               FileOutputStream fos = new FileOutputStream(outputFile, false);
               PrintWriter pw = new PrintWriter(fos);
               pw.write(appContext.getText(R.string.csv_header_trf).toString() + "\r\n");
               cursor.moveToFirst();

               while(!cursor.isAfterLast()) {
                  String field;
                  Iterator iterator;
                  String title;
                  int tagId;

                  TransferTrans transRecord = readTransfer(cursor);
                  String output = transRecord.date.formatDate() + ',' + transRecord.date.formatTime();
                  RecordInfo account = se.getAccount(transRecord.fromAccountId);
                  output = output + ',' + escaper.toCsvField(account.name);
                  output = output + ',' + AmountFormat.formatAmount(transRecord.amount);
                  output = output + ',' + account.account.name;
                  account = se.getAccount(transRecord.toAccountId);
                  output = output + ',' + escaper.toCsvField(account.name);
                  // When toAmount is -2, the received-amount column and its currency column are
                  // both written from null. Otherwise they hold toAmount and the destination
                  // account's currency name.
                  if(transRecord.toAmount == -2L) {
                     output = output + ',' + escaper.toCsvField(null);
                     title = null;
                     field = escaper.toCsvField(title);
                     output = output + ',' + field;
                  } else {
                     output = output + ',' + AmountFormat.formatAmount(transRecord.toAmount);
                     output = output + ',' + account.account.name;
                  }

                  title = escaper.toCsvField(transRecord.title);
                  output = output + ',' + title;
                  iterator = transRecord.tagIds.iterator();

                  field = null;
                  while(iterator.hasNext()) {
                     tagId = ((Integer)iterator.next()).intValue();
                     if(field == null) {
                        field = se.getTag(tagId).name;
                     } else {
                        field = field + ", " + se.getTag(tagId).name;
                     }
                  }

                  field = escaper.toCsvField(field);
                  output = output + ',' + field;
                  field = escaper.toCsvField(transRecord.note);
                  output = output + ',' + field;
                  pw.write(output + "\r\n");
                  cursor.moveToNext();
               }

               pw.close();
            }

            cursor.close();
         }

         return fileNameList;
      } catch (Exception ex) {
         // Closes the cursor of the section that was in progress; sections that finished earlier
         // already closed theirs. Files already written stay on storage.
         if(cursor != null && !cursor.isClosed()) {
            cursor.close();
         }

         Log.e("VeldaVioTag/DataBaseHelper", "exportCSVFile() Failed");
         return null;
      }
   }

   /**
    * Stores the primary currency id on the user-1 settings row, in its own transaction.
    */
   protected boolean savePrimaryCurrency(int currencyId) {
      boolean success = true;
      database.beginTransaction();

      try {
         String sql = String.format("UPDATE USER_GENERAL_INFO SET primary_currency=%d WHERE user_id=%d", currencyId, 1);
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "savePrimaryCurrency() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Changes an account's name, abs_id and currency. Balance settings and the enabled flag stay as
    * they are.
    */
   protected boolean updateAccount(RecordInfo account) {
      boolean success = true;
      String sql = String.format("UPDATE ACCOUNT_DEFINE SET name=\'%s\', abs_id=%d, currency_id=%d WHERE %s", escapeSql(account.name), account.book.id, account.account.id, idClause(account.id));
      database.beginTransaction();

      try {
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateAccountCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Renames an income category; records refer to it by id, so they are unaffected.
    */
   protected boolean updateIncomeCategory(SimpleInfo info) {
      boolean success = true;
      String sql = String.format("UPDATE INCOME_DEFINE SET name=\'%s\' WHERE %s", escapeSql(info.name), idClause(info.id));
      database.beginTransaction();

      try {
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateIncomeCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Renames a major category; budget columns and records stay as they are.
    */
   protected boolean updateMajorCategory(ListInfo info) {
      boolean success = true;
      String sql = String.format("UPDATE MAJOR_EXPENSES SET name=\'%s\' WHERE %s", escapeSql(info.name), idClause(info.id));
      database.beginTransaction();

      try {
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateMajorExpCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * code can move a sub category under a different major category. Existing records keep the
    * major_type and sub_type they were stored with.
    */
   protected boolean updateSubCategory(CodeInfo info) {
      boolean success = true;
      String sql = String.format("UPDATE SUB_EXPENSES SET name=\'%s\', major_id=%d WHERE %s", escapeSql(info.name), info.code, idClause(info.id));
      database.beginTransaction();

      try {
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateSubExpCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Renames a tag; records store tag ids in their slots, so they are unaffected.
    */
   protected boolean updateTagCategory(FlagInfo flagInfo) {
      boolean success = true;
      String sql = String.format("UPDATE TAG_DEFINE SET name=\'%s\' WHERE %s", escapeSql(flagInfo.name), idClause(flagInfo.id));
      database.beginTransaction();

      try {
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "updateTagCategory() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Returns user-1 accounts in ascending id order, with the cursor on its first row.
    */
   protected Cursor queryAccounts() {
      String query = "SELECT _id, name, abs_id, currency_id, enabled FROM ACCOUNT_DEFINE WHERE " + userFilter() + " ORDER BY _id";
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Totals non-deleted user-1 expenses and incomes under the same date, account and tag filters,
    * and the SN column puts expenses first and income second. Without account ids it logs an error
    * and sums over all accounts.
    */
   public StatementItem queryPeriodSummary(Bundle bundle) {
      StatementItem statementItem = new StatementItem();
      String whereClause = String.format("user_id=%d AND deleted=%d AND %s", 1, 0, dateFilter(bundle));
      int[] accountIds = bundle.getIntArray("com.veldavio.account_type");
      if(accountIds != null) {
         String accountFilter = accountClause(DataType.REC_EXPENSE, accountIds);
         whereClause = whereClause + " AND " + accountFilter;
      } else {
         Log.e("VeldaVioTag/DataBaseHelper", "getIncExpReportStatResult(): account filter is null");
      }

      int[] tagId = bundle.getIntArray("com.veldavio.tags");
      if(tagId != null) {
         String tagClause = tagsClause(tagId);
         whereClause = whereClause + " AND " + tagClause;
      }

      String expenseSql = String.format("SELECT sum(amount), 0 AS SN FROM EXPENSES_RECORD WHERE %s", whereClause);
      String incomeSql = String.format("SELECT sum(amount), 1 AS SN FROM INCOME_RECORD WHERE %s", whereClause);
      // UNION ALL keeps both rows even when the two sums are equal.
      String unionSql = String.format("SELECT * FROM (%s UNION ALL %s) ORDER BY SN", expenseSql, incomeSql);
      Cursor cursor = database.rawQuery(unionSql, (String[])null);
      cursor.moveToFirst();
      statementItem.expenseTotal = cursor.getLong(0);
      cursor.moveToNext();
      statementItem.incomeTotal = cursor.getLong(0);
      cursor.close();
      return statementItem;
   }

   /**
    * Counts transfers on either side of the account without a user or deleted filter, so template
    * and schedule copies count too.
    */
   protected boolean hasTransferRecords(int accountId) {
      String sql = String.format("SELECT count(*) FROM %s WHERE from_account=%d OR to_account=%d", tableName(DataType.REC_TRANSFER), accountId, accountId);
      Cursor cursor = database.rawQuery(sql, (String[])null);
      cursor.moveToFirst();
      int count = cursor.getInt(0);
      cursor.close();
      return count > 0;
   }

   /**
    * Left empty because the file is created from the asset template in createDatabaseIfMissing.
    */
   @Override
   public void onCreate(SQLiteDatabase db) {}

   /**
    * Closes the static handle before the helper's own state. Instance methods must not run
    * afterwards, and getInstance builds a new helper only once dataBaseHelper has also been
    * cleared, as deleteDatabase and restoreFromSdCard do.
    */
   @Override
   public synchronized void close() {
      if(database != null) {
         database.close();
         database = null;
      }
      super.close();
   }

   /**
    * Left empty because upgrades run through upgradeDatabase, called from the constructor and from
    * restoreFromSdCard.
    */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

   /**
    * Returns every ACCOUNT_ABSTRACT row, with no user filter, in id order, with the cursor on its
    * first row.
    */
   protected Cursor queryAccountAbstracts() {
      String table = "ACCOUNT_ABSTRACT";
      String[] columns = new String[]{"_id", "name"};
      String selection = null;
      String[] selectionArgs = null;
      String groupBy = null;
      String having = null;
      String orderBy = "_id";
      Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Builds one filter per record type listed in search_range, whose values are used as DataType
    * ordinals, and stores each filter in the RecordQuery. search_range must be present because its
    * length is read directly. Every filter starts with the non-deleted user-1 condition and the
    * date range, then adds the amount, category, account and tag parts that are set.
    */
   public RecordQuery buildSearch(Bundle bundle) {
      RecordQuery searchRequest = new RecordQuery();
      String amountFilter = amountFilter(bundle);
      String dateFilter = dateFilter(bundle);
      int[] minorTypeFilter = bundle.getIntArray("com.veldavio.income_category");

      int[] accountTypeFilter = bundle.getIntArray("com.veldavio.account_type");

      int[] tagFilter = bundle.getIntArray("com.veldavio.tags");
      int[] searchRanges = bundle.getIntArray("com.veldavio.search_range");
      int[] ranges = searchRanges;
      int num = searchRanges.length;
      for(int idx = 0; idx < num; ++idx) {
         int searchRange = ranges[idx];
         DataType recordType = DataType.values()[searchRange];
         String filter = String.format("user_id=%d AND deleted=%d AND %s", 1, 0, dateFilter);
         if(amountFilter != null) {
            filter = filter + " AND " + amountFilter;
         }

         // The expense category filter, when set, is applied to every listed type. income_category
         // is used only without it, on the column that categoryClause picks for each type.
         String expenseFilter = expenseCategoryFilter(bundle);
         if(expenseFilter != null) {
            filter = filter + " AND " + expenseFilter;
         } else if(minorTypeFilter != null) {
            expenseFilter = categoryClause(recordType, minorTypeFilter, false);
            filter = filter + " AND " + expenseFilter;
         }

         if(accountTypeFilter != null) {
            expenseFilter = accountClause(recordType, accountTypeFilter);
            filter = filter +" AND " + expenseFilter;
         }

         if(tagFilter != null) {
            expenseFilter = tagsClause(tagFilter);
            filter = filter + " AND " + expenseFilter;
         }

         searchRequest.setFilter(recordType, filter);
      }

      return searchRequest;
   }

   /**
    * Marks a one-off schedule as used up by setting repeat_base_num to -1. queryScheduledTrans
    * then reads repeatTimes as -1 and skips the repeat unit and end date.
    */
   protected boolean onlyOnceScheduledExpired(int id) {
      boolean success = true;
      database.beginTransaction();

      try {
         String sql = "UPDATE SCHEDULED_TRANSACTION SET repeat_base_num=-1 WHERE " + idClause(id);
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "onlyOnceScheduledExpired() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Returns every currency row sorted by name rather than id, so positions in the cursor do not
    * match ids.
    */
   protected Cursor queryCurrencies() {
      String table = "CURRENCY_DEFINE";
      String[] columns = new String[]{"_id", "name"};
      String selection = null;
      String[] selectionArgs = null;
      String groupBy = null;
      String having = null;
      String orderBy = "name";
      Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Sets reminder_sent to 1 on a user-1 schedule; updateNextScheduledDate clears it again.
    */
   protected boolean setReminderSent(int id) {
      boolean success = true;
      database.beginTransaction();

      try {
         String sql = "UPDATE SCHEDULED_TRANSACTION SET reminder_sent=1 WHERE " + idClause(id);
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "setScheduledReminderSent() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Reads the primary currency from the user-1 settings row, with the cursor on its first row.
    */
   protected Cursor queryPrimaryCurrency() {
      String query = "SELECT primary_currency FROM USER_GENERAL_INFO WHERE user_id=" + 1;
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Looks up the schedule's record type and record id, deletes that user-0 transaction copy, then
    * deletes the schedule row, all in one transaction. For a missing schedule, getInt on the empty
    * cursor throws inside the try, which rolls back and returns false.
    */
   protected boolean deleteScheduledTrans(int id) {
      boolean success = true;
      database.beginTransaction();

      try {
         String query = String.format("SELECT record_type, record_id FROM %s WHERE %s", tableName(DataType.SCHEDULED_TRANS), idClause(id));
         Cursor cursor = database.rawQuery(query, (String[])null);
         cursor.moveToFirst();
         // record_type holds a TransactionType ordinal, as written by saveScheduledTrans.
         TransactionType type = TransactionType.values()[cursor.getInt(0)];
         long recordId = cursor.getLong(1);
         cursor.close();
         deleteRow(toDbTable(type), recordId, 0);
         String sql = String.format("DELETE FROM %s WHERE %s", tableName(DataType.SCHEDULED_TRANS), idClause(id));
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "deleteScheduledTrans() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Tags come back with the highest id first, unlike the other category lists.
    */
   public Cursor queryTags() {
      String query = "SELECT _id, name, enabled FROM TAG_DEFINE WHERE " + userFilter() + " ORDER BY _id DESC";
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Same pattern as deleteScheduledTrans: the template's user-0 transaction copy goes first, then
    * the template row, in one transaction.
    */
   protected boolean deleteRecordTemplate(int id) {
      boolean success = true;
      database.beginTransaction();

      try {
         String query = String.format("SELECT record_type, record_id FROM %s WHERE %s", tableName(DataType.RECORD_TEMPLATE), idClause(id));
         Cursor cursor = database.rawQuery(query, (String[])null);
         cursor.moveToFirst();
         TransactionType type = TransactionType.values()[cursor.getInt(0)];
         long recordId = cursor.getLong(1);
         cursor.close();
         deleteRow(toDbTable(type), recordId, 0);
         String sql = String.format("DELETE FROM %s WHERE %s", tableName(DataType.RECORD_TEMPLATE), idClause(id));
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (Exception ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "deleteRecordTemplate() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Loads every user-1 schedule in id order. For each one it reads the user-0 transaction copy
    * through queryRecordDetail and maps it with the reader for its kind. Dates come back as local
    * 'YYYY mm dd HH MM' strings for DateTime. Enum columns are turned back into enums by ordinal
    * through values(), so reordering ScheduleMode, RepeatUnit or TransactionType would change the
    * meaning of stored rows.
    */
   protected List queryScheduledTrans() {
      String query = "_id, action, reminder, strftime(\'%Y %m %d %H %M\', next_date, \'localtime\'), repeat_base, repeat_base_num, strftime(\'%Y %m %d %H %M\', end_date, \'localtime\'), record_type, record_id, reminder_sent";
      query = String.format("SELECT %s FROM %s WHERE user_id=%d ORDER BY _id", query, tableName(DataType.SCHEDULED_TRANS), 1);
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      List records = new ArrayList();

      while(!cursor.isAfterLast()) {
         ScheduledRecord record = new ScheduledRecord();
         record.id = cursor.getInt(0);
         record.saveMode = ScheduleMode.values()[cursor.getInt(1)];
         record.reminderDays = cursor.getInt(2);
         record.startDate = new DateTime(cursor.getString(3));
         record.repeatTimes = cursor.getInt(5);
         if(record.repeatTimes > 0) {
            record.repeatUnit = RepeatUnit.values()[cursor.getInt(4)];
            // A NULL end_date comes back as a null string and leaves endDate null.
            String endDate = cursor.getString(6);
            if(endDate == null) {
               record.endDate = null;
            } else {
               record.endDate = new DateTime(endDate);
            }
         }

         record.kind = TransactionType.values()[cursor.getInt(7)];
         long transId = cursor.getLong(8);
         // Each schedule opens and closes its own cursor for its copy while the outer cursor stays
         // open.
         Cursor transCursor = queryRecordDetail(0, toDbTable(record.kind), transId);
         switch(record.kind) {
         case EXPENSE:
            record.transaction = readExpense(transCursor);
            break;
         case INCOME:
            record.transaction = readIncome(transCursor);
            break;
         case TRANSFER:
            record.transaction = readTransfer(transCursor);
         }

         // The readers get no id from the row, so the id is set here from record_id.
         record.transaction.id = transId;
         record.enabled = intToBool(cursor.getInt(9));
         transCursor.close();
         records.add(record);
         cursor.moveToNext();
      }

      cursor.close();
      return records;
   }

   /**
    * Loads user-1 templates in id order, using the same pattern as queryScheduledTrans. Only
    * expense and income copies are mapped back into a transaction.
    */
   protected List queryRecordTemplates() {
      String query = "_id, name, record_type, record_id";
      query = String.format("SELECT %s FROM %s WHERE user_id=%d ORDER BY _id", query, tableName(DataType.RECORD_TEMPLATE), 1);
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      List templates = new ArrayList();

      while(!cursor.isAfterLast()) {
         ListItem template = new ListItem();
         template.id = cursor.getInt(0);
         template.label = cursor.getString(1);
         template.kind = TransactionType.values()[cursor.getInt(2)];
         long transId = cursor.getLong(3);
         Cursor transCursor = queryRecordDetail(0, toDbTable(template.kind), transId);
         switch(template.kind) {
         case EXPENSE:
            template.transaction = readExpense(transCursor);
            break;
         case INCOME:
            template.transaction = readIncome(transCursor);
         }

         template.transaction.id = transId;
         transCursor.close();
         templates.add(template);
         cursor.moveToNext();
      }

      cursor.close();
      return templates;
   }

   /**
    * Deletes every record not stored under user 0, so template and schedule copies survive. It
    * then resets the period caches, the budget-counted sums, the category expense sums and the
    * balance deltas to 0, so they agree with the emptied tables. Categories, accounts, templates
    * and schedule rows stay.
    */
   protected boolean clearLocalRecords() {
      boolean success = true;
      database.beginTransaction();

      try {
         String sql = String.format("DELETE FROM %s WHERE user_id<>0", tableName(DataType.REC_EXPENSE));
         database.execSQL(sql);
         sql = String.format("DELETE FROM %s WHERE user_id<>0", tableName(DataType.REC_INCOME));
         database.execSQL(sql);
         sql = String.format("DELETE FROM %s WHERE user_id<>0", tableName(DataType.REC_TRANSFER));
         database.execSQL(sql);
         sql = "UPDATE USER_GENERAL_INFO SET daily_expense=0, weekly_expense=0, monthly_expense=0, bgt_exp_weekly=0, bgt_exp_monthly=0";
         database.execSQL(sql);
         sql = "UPDATE MAJOR_EXPENSES SET expense_sum=0 WHERE budget>0";
         database.execSQL(sql);
         sql = "UPDATE ACCOUNT_DEFINE SET balance_delta=0 WHERE balance_enabled=1";
         database.execSQL(sql);
         database.setTransactionSuccessful();
      } catch (SQLiteException ex) {
         Log.e("VeldaVioTag/DataBaseHelper", "clearLocalRecords() failed");
         success = false;
      }

      database.endTransaction();
      return success;
   }

   /**
    * Returns the balance settings of accounts with tracking on, in the columns saveAccountBalance
    * writes, with the start date as a local date string.
    */
   protected Cursor queryAccountBalances() {
      String whereClause = String.format("balance_enabled=%d AND %s", 1, userFilter());
      String query = "_id, balance_init_value, strftime(\'%Y %m %d %H %M\', balance_datetime, \'localtime\'),balance_warning_enabled, balance_guardline, balance_delta, balance_widget";
      query = String.format("SELECT %s FROM ACCOUNT_DEFINE WHERE %s", query, whereClause);
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Reads the user-1 settings row: the budget settings, and the cached period totals that
    * addExpense, updateExpense, deleteRecord and savePeriodSums maintain.
    */
   protected Cursor queryGeneralInfo() {
      String query = "budget_period, expense_update_date, total_budget, daily_expense, weekly_expense, monthly_expense, total_budget_warning, total_budget_widget, bgt_exp_weekly, bgt_exp_monthly";
      query = "SELECT " + query + " FROM USER_GENERAL_INFO WHERE user_id=" + 1;
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Returns only categories with a positive budget, the same set whose expense_sum the write
    * paths adjust.
    */
   protected Cursor queryBudgets() {
      String query = "SELECT _id, budget, expense_sum, budget_warning, budget_widget FROM MAJOR_EXPENSES WHERE budget>0 AND " + userFilter();
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }

   /**
    * Reads the quick-add action ordinal and the stats-widget flag written by saveWidgetSettings.
    */
   protected Cursor queryWidgetSettings() {
      String query = "widget_quick_add, dwm_stat_widget";
      query = "SELECT " + query + " FROM USER_GENERAL_INFO WHERE user_id=" + 1;
      Cursor cursor = database.rawQuery(query, (String[])null);
      cursor.moveToFirst();
      return cursor;
   }
}
