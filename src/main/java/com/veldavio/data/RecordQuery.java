/*
 * Builds SQL text over the expense, income and transfer tables from per-table WHERE conditions
 * held in package-private fields. A table takes part only when its condition is non-null, and each
 * condition is pasted into the SQL unchanged. buildRecordQuery merges the matching rows,
 * buildCountQuery totals them, and buildIdQuery tests one id against one table's condition.
 */
package com.veldavio.data;

public class RecordQuery {
    
    /**
     * The three selects share one column layout (table_index, _id, amount, timestr, tmp_1 to
     * tmp_3, datetime), so UNION ALL can stack them. table_index is the DataType ordinal (5, 6 or
     * 7), and timestr is the local date as yyyy-mm-dd.
     */
    private static final String EXPENSE_SELECT = 
        "SELECT " + DataType.REC_EXPENSE.ordinal() + " AS table_index, " +
        "_id, amount, strftime('%Y-%m-%d', datetime, 'localtime') AS timestr, " +
        "major_type AS tmp_1, sub_type AS tmp_2, account AS tmp_3, datetime " +
        "FROM EXPENSES_RECORD";
    private static final String INCOME_SELECT = 
        "SELECT " + DataType.REC_INCOME.ordinal() + " AS table_index, " +
        "_id, amount, strftime('%Y-%m-%d', datetime, 'localtime') AS timestr, " +
        "income_type AS tmp_1, account AS tmp_2, null AS tmp_3, datetime " +
        "FROM INCOME_RECORD";
    private static final String TRANSFER_SELECT = 
        "SELECT " + DataType.REC_TRANSFER.ordinal() + " AS table_index, " +
        "_id, amount, strftime('%Y-%m-%d', datetime, 'localtime') AS timestr, " +
        "from_account AS tmp_1, to_account AS tmp_2, amount_to AS tmp_3, datetime " +
        "FROM TRANSFER_RECORD";

    /**
     * Each records table has a query condition
     */
    String expenseFilter = null;
    String incomeFilter = null;
    String transferFilter = null;
    
    /**
     * Non-record types fall through the switch and get null, the same result as a table that is
     * left out.
     */
    final String getFilter(DataType type) {
        String filter = null;
        switch(type) {
        case REC_EXPENSE:
            filter = expenseFilter; break;
        case REC_INCOME:
            filter = incomeFilter; break;
        case REC_TRANSFER:
            filter = transferFilter; break;
        }
        return filter;
    }
    
    void setFilter(DataType type, String filter) {
        switch(type) {
        case REC_EXPENSE:
            expenseFilter = filter; break;
        case REC_INCOME:
            incomeFilter = filter; break;
        case REC_TRANSFER:
            transferFilter = filter; break;
        }
    }
    
    /**
     * At least one filter must be set for the inner select to have a body. With only income and
     * transfer set, the result is SELECT * FROM ( income WHERE i UNION ALL transfer WHERE t )
     * ORDER BY datetime DESC, which puts the newest first.
     */
    public String buildRecordQuery() {    
        String query = "SELECT * FROM ( ";
        
        if (expenseFilter != null) {
            query += EXPENSE_SELECT + " WHERE " + expenseFilter;
        }
        if (incomeFilter != null) {
            if (expenseFilter != null)
                query += " UNION ALL ";
            query += INCOME_SELECT + " WHERE " + incomeFilter;
        }
        if (transferFilter != null) {
            // A separator is needed whenever either earlier part was emitted.
            if (!(expenseFilter == null && incomeFilter == null))
                query += " UNION ALL ";
            query += TRANSFER_SELECT + " WHERE " + transferFilter;
        }

        query += " ) ORDER BY datetime DESC";
        
        return query;
    }
    
    /**
     * Only the three record types add a table. The matching filter must be non-null, since it is
     * concatenated as text before AND _id=.
     */
    public String buildIdQuery(DataType type, long id) {
        String query = "SELECT _id FROM ";
        
        switch(type) {
        case REC_EXPENSE:
            query += "EXPENSES_RECORD WHERE " + expenseFilter; break;
        case REC_INCOME:
            query += "INCOME_RECORD WHERE " + incomeFilter; break;
        case REC_TRANSFER:
            query += "TRANSFER_RECORD WHERE " + transferFilter; break;
        }
        query += " AND _id=" + id;
       
        return query;
    }
    
    public String buildCountQuery() {
        // Sums one count(*) per included table, joined the same way as in buildRecordQuery.
        String query = "SELECT sum(item_count) FROM ( ";
        
        if (expenseFilter != null) {
            query += "SELECT count(*) AS item_count FROM EXPENSES_RECORD WHERE " + expenseFilter;
        }
        if (incomeFilter != null) {
            if (expenseFilter != null)
                query += " UNION ALL ";
            query += "SELECT count(*) AS item_count FROM INCOME_RECORD WHERE " + incomeFilter;
        }
        if (transferFilter != null) {
            if (!(expenseFilter == null && incomeFilter == null))
                query += " UNION ALL ";
            query += "SELECT count(*) AS item_count FROM TRANSFER_RECORD WHERE " + transferFilter;
        }
        
        query += " )";

        return query;
  }
}
