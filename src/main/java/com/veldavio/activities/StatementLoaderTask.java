package com.veldavio.activities;

import android.app.ProgressDialog;

import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DateTime;
import com.veldavio.data.VeldaVioUtils;

import java.util.List;

/**
 * Background task to load period list and bind to UI.
 * This is a two phase routine, first load all data, then bind to UI by a view
 * task {@link StatementDoneTask} through <i>activity runs on UI thread</i>
 * method.
 */
class StatementLoaderTask implements Runnable {
    final IncomeExpenseStatementActivity host;
    // Statement type
    private final int type;
    private final ProgressDialog dialog;
    
    StatementLoaderTask(final IncomeExpenseStatementActivity host,final int type,
            final ProgressDialog dialog) {
        this.host=host;
        this.type=type;
        this.dialog=dialog;
    }
    
    @Override
    public void run() {
        // buildPeriods must return at least four entries: index 1 is the range's end, and 2 and
        // 3 are the first period's start and end.
        final List dates=IncomeExpenseStatementActivity.buildPeriods(host.args);
        // the entry at index 1 is the range's end
        final DateTime rangeEnd=(DateTime)dates.get(1);
        // Both dates are changed in place by shiftDate, so each pass formats them before they move
        // on.
        final DateTime startDate=(DateTime)dates.get(2);
        final DateTime endDate=(DateTime)dates.get(3);
        // shift the pair of dates period by period till the end of the range
        do {
            // build period bundle
            host.args.putString("com.veldavio.date_start",
            		startDate.formatDateTime());
            host.args.putString("com.veldavio.date_end",
            		endDate.formatDateTime());
            // The range is written into the shared args before the query receives them, so args is
            // left holding the last period.
            StatementItem item=
                DataBaseHelper.getInstance(host)
                    .queryPeriodSummary(host.args);
            // set date time field
            item.startDate=startDate.formatDateTime();
            item.endDate=endDate.formatDateTime();
            // set title
            if(type==2) {
                // Type 2 titles are year and month, with the year padded to four digits and the
                // month to two. Other types show start and end on two lines.
                item.title=String.format("%04d-%02d",startDate.getYear(),
                        startDate.getMonth());
                item.subtitle=item.title;
            } else {
                item.title=String.format("%s\n%s",startDate.formatDate(),
                        endDate.formatDate());
                item.subtitle=startDate.formatDate();
            }
            // periods is filled from this background thread. The UI is only switched afterwards,
            // through runOnUiThread.
            host.periods.add(item);
            // by now we finish one cycle of processing a specified period,
            // shift to deal with the next one
            VeldaVioUtils.shiftDate(type,true,startDate);
            // The body runs at least once, so at least one period is always added.
            VeldaVioUtils.shiftDate(type,false,endDate);
        } while(!DateTime.isBefore(rangeEnd,endDate));
        // dismiss the ProgressDialog in UI thread
        host.runOnUiThread(new StatementDoneTask(this,dialog));
    }
}
