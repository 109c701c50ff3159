/*
 * Builds a balance history, one value per period, for the accounts chosen in the intent and shows
 * it as a table or a line chart, grouped per account or by the name of each record's account
 * field. onCreate shows a progress dialog and starts a background thread; setupActionBar does the
 * building, fills histories with one holder per grouping, and returns false when no chosen account
 * qualifies. Each holder keeps entries, string rows after a shared header row, and sheets, one
 * list of Long balances per row with null where no balance exists yet. showHistory and the action
 * bar menu then switch grouping and mode.
 */
package com.veldavio.activities;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AccountCache;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DateTime;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssetHistorySheetActivity extends BaseActionBarActivity
{
    public static int GROUP_CATEGORY = 0;
    public static int GROUP_CURRENCY = 1;
    /**
     * Maps GROUP_CATEGORY and GROUP_CURRENCY, boxed as Integer, to their holders; null until
     * setupActionBar has built them.
     */
    Map histories;
    /**
     * Starts at 0, which is GROUP_CATEGORY, with tableMode false.
     */
    int currentGroup;
    private boolean tableMode;
    private boolean monthPeriod;
    private Fragment tableFragment;
    private Fragment lineFragment;

    public AssetHistorySheetActivity()
    {
        histories = null;
        tableFragment = null;
        lineFragment = null;
    }

    /**
     * Option codes come from the options array built in onRightItemClick: 0 table mode, 1 line
     * mode, 2 account grouping, 3 currency grouping.
     */
    void selectOption(int option)
    {
        switch (option)
        {
        case 0:
            showHistory(currentGroup, true);
            return;

        case 1:
            showHistory(currentGroup, false);
            return;

        case 2:
            showHistory(GROUP_CATEGORY, tableMode);
            return;

        case 3:
            showHistory(GROUP_CURRENCY, tableMode);
            return;
        }
    }

    final void showHistory(int group, boolean table)
    {
        // Picking the current grouping and mode again changes nothing and only logs a warning.
        if (group == currentGroup && tableMode == table)
        {
            Log.w("AssetHistorySheetActivity", "showHistory() no change found");
            return;
        }
        tableMode = table;
        // A new grouping drops both cached fragments so they are rebuilt for the new data; a mode
        // change alone keeps them.
        if (group != currentGroup)
        {
            currentGroup = group;
            tableFragment = null;
            lineFragment = null;
        }
        replaceFragment(tableMode ? "table tab" : "line tab");
        // Only the first series is checked, as all series have one value per period; more than 12
        // periods in line mode show a warning, worded for months or weeks by monthPeriod.
        if (!tableMode && ((List)((AssetHistoryHolder)histories.get(currentGroup)).sheets.get(0)).size() > 12)
        {
            int warningRes;
            if (monthPeriod)
                warningRes = R.string.g_chart_period_month_exceed_warning;
            else
                warningRes = R.string.g_chart_period_week_exceed_warning;
            String warning = getText(warningRes).toString();
            Toast.makeText(this, String.format(warning, 12), Toast.LENGTH_LONG).show();
        }
    }

    final boolean setupActionBar()
    {
        Bundle bundle = getIntent().getExtras();
        // Type 2 gives monthly wording; any other type gives the weekly wording in the chart
        // warning.
        int periodType = bundle.getInt("com.veldavio.statistics_type");
        if (periodType == 2)
            monthPeriod = true;
        else
            monthPeriod = false;
        // Items 1, 2 and 3 of the list serve as the range end and as the start and end of the
        // first period.
        List periods = IncomeExpenseStatementActivity.buildPeriods(bundle);
        DateTime rangeEnd = (DateTime)periods.get(1);
        DateTime periodStart = (DateTime)periods.get(2);
        DateTime periodEnd = (DateTime)periods.get(3);
        SystemEngine engine = SystemEngine.getInstance(this);
        AccountCache accounts = engine.getBudgetManager();
        ArrayList accountIds = new ArrayList();
        int selectedIds[] = bundle.getIntArray("com.veldavio.account_type");
        for (int n = 0; n < selectedIds.length; n++)
        {
            AccountInfo info = accounts.getAccountInfo(selectedIds[n]);
            // Keeps an account only if its balance date is not after the range end (periods item 1).
            if (info != null && !DateTime.isBefore(rangeEnd, info.date))
                accountIds.add(Integer.valueOf(selectedIds[n]));
        }

        // With no account left nothing is built, and histories stays null.
        if (accountIds.size() == 0)
            return false;
        ArrayList header = new ArrayList();
        header.add(getText(R.string.table_col_date).toString());
        AssetHistoryHolder accountHistory = new AssetHistoryHolder(this);
        accountHistory.entries.add(header);
        // 每个账户一行：名称列 + 一个空的余额序列
        for (int j = 0; j < accountIds.size(); j++)
        {
            ArrayList row = new ArrayList();
            row.add(engine.getAccount(((Integer)accountIds.get(j)).intValue()).toString());
            accountHistory.entries.add(row);
            accountHistory.sheets.add(new ArrayList());
        }
        // Each pass covers one period, from periodStart to periodEnd, then moves both by one step.
        // The loop stops once the period end passes the range end, and it always runs at least
        // once.
        do
        {
            String start = periodStart.formatDateTime();
            String end = periodEnd.formatDateTime();
            for (int j = 0; j < accountIds.size(); j++)
            {
                AccountInfo account = accounts.getAccountInfo(((Integer)accountIds.get(j)).intValue());
                String from;
                Long balance;
                // An account whose balance date is after this period's end gets null, shown as a
                // dash.
                if (!DateTime.isBefore(periodEnd, account.date))
                {
                    // 以上一期余额（首期用初始余额）为基础累加本期收支
                    Long previous = null;
                    // previous is the last value in this account's series, and it is also null
                    // when earlier periods came before the account's date; in both cases the
                    // balance starts from startAmount over the span from the account date.
                    if (((List)accountHistory.sheets.get(j)).size() > 0)
                        previous = (Long)((List)accountHistory.sheets.get(j)).get(((List)accountHistory.sheets.get(j)).size() - 1);
                    Long base = previous;
                    from = start;
                    if (previous == null)
                    {
                        base = account.startAmount;
                        from = account.date.formatDateTime();
                    }
                    // With startAmount 1000 and computeAccountBalance returning 200 for the first
                    // span the value is 1200; if the next period returns -50 it becomes 1150,
                    // since each later period adds only its own span to the previous value.
                    balance = Long.valueOf(DataBaseHelper.getInstance(this).computeAccountBalance(from, end, ((Integer)accountIds.get(j)).intValue()) + base.longValue());
                } else
                {
                    balance = null;
                }
                ((List)accountHistory.sheets.get(j)).add(balance);
                String cell;
                if (balance != null)
                    cell = AmountFormat.formatAmount(balance.longValue());
                else
                    cell = "-";
                ((List)accountHistory.entries.get(j + 1)).add(cell);
            }

            // One date column is added per pass, so each row has as many cells after its name as
            // there are periods.
            header.add(periodEnd.formatDate());
            VeldaVioUtils.shiftDate(periodType, true, periodStart);
            VeldaVioUtils.shiftDate(periodType, false, periodEnd);
        } while (!DateTime.isBefore(rangeEnd, periodEnd));
        histories = new HashMap();
        histories.put(Integer.valueOf(GROUP_CATEGORY), accountHistory);
        // The period count is the same for every series.
        int periodCount = ((List)accountHistory.sheets.get(0)).size();
        // Groups the account series by the name of each record's account field and sums them
        // period by period.
        HashMap currencySums = new HashMap();
        for (int l = 0; l < accountIds.size(); l++)
        {
            String currency = engine.getAccount(((Integer)accountIds.get(l)).intValue()).account.name;
            List sums = (List)currencySums.get(currency);
            if (sums == null)
            {
                sums = new ArrayList();
                // A new group starts all null, so a period stays null only if no account in the
                // group had a balance there.
                for (int n = 0; n < periodCount; n++)
                    sums.add(null);

                currencySums.put(currency, sums);
            }
            List series = (List)accountHistory.sheets.get(l);
            for (int n = 0; n < periodCount; n++)
            {
                // Accounts with series (100, null) and (50, 70) under one name sum to (150, 70).
                if (series.get(n) == null)
                    continue;
                if (sums.get(n) != null)
                    sums.set(n, Long.valueOf(((Long)sums.get(n)).longValue() + ((Long)series.get(n)).longValue()));
                else
                    sums.set(n, (Long)series.get(n));
            }

        }

        AssetHistoryHolder currencyHistory = new AssetHistoryHolder(this);
        // Both holders use the same header list object.
        currencyHistory.entries.add(header);
        ArrayList currencies = new ArrayList(currencySums.keySet());
        // Rows in this grouping follow the sorted order of the names.
        Collections.sort(currencies);
        for (Iterator iterator = currencies.iterator(); iterator.hasNext();)
        {
            // cell first holds the group name for the row's first column, then is reused for each
            // formatted sum.
            String cell = (String)iterator.next();
            List sums = (List)currencySums.get(cell);
            currencyHistory.sheets.add(sums);
            ArrayList row = new ArrayList();
            row.add(cell);
            Iterator values = sums.iterator();
            while (values.hasNext())
            {
                Long sum = (Long)values.next();
                if (sum != null)
                    cell = AmountFormat.formatAmount(sum.longValue());
                else
                    cell = "-";
                row.add(cell);
            }
            currencyHistory.entries.add(row);
        }

        histories.put(Integer.valueOf(GROUP_CURRENCY), currencyHistory);
        return true;
    }

    @Override
    protected Fragment createFragment(String tag)
    {
        Fragment fragment = null;
        if ("table tab".equals(tag))
        {
            // Each tag's fragment is built once and reused until showHistory clears the cache on a
            // grouping change.
            if (tableFragment == null)
                tableFragment = new AssetHistoryChartFragment(this);
            fragment = tableFragment;
        } else
        if ("line tab".equals(tag))
        {
            if (lineFragment == null)
                lineFragment = new AssetHistoryTableFragment(this);
            return lineFragment;
        }
        return fragment;
    }

    @Override
    protected void onRightItemClick()
    {
        // The menu holds the mode toggle plus whichever grouping is not shown. options[n] is the
        // option code for menu item n.
        int next = 2;
        int options[] = new int[4];
        ArrayList labels = new ArrayList();
        if (tableMode)
        {
            labels.add(getText(R.string.menu_line_mode));
            options[0] = 1;
        } else
        {
            labels.add(getText(R.string.menu_list_mode));
            options[0] = 0;
        }
        // Table mode with account grouping gives the labels line mode and currency grouping with
        // options 1 and 3; line mode with currency grouping gives list mode and account grouping
        // with options 0 and 2.
        if (currentGroup != GROUP_CATEGORY)
        {
            labels.add(getText(R.string.g_menu_cate_acnt));
            options[1] = 2;
        } else
        {
            next = 1;
        }
        if (currentGroup != GROUP_CURRENCY)
        {
            labels.add(getText(R.string.menu_cate_currency));
            options[next] = 3;
        }
        CharSequence items[] = new CharSequence[labels.size()];
        labels.toArray(items);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // options goes to the listener with the items, so each menu position has its option code.
        builder.setItems(items, new AssetHistoryChoiceListener(this, options));
        builder.setNegativeButton(null);
        builder.create().show();
    }

    @Override
    protected CharSequence getTitleText()
    {
        return getText(R.string.asset_history_sheet_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The progress dialog is created on the main thread before the work moves to a background
        // thread.
        ProgressDialog progress = VeldaVioUtils.showProgressDialog(this, getString(R.string.stat_processing));
        (new Thread(new AssetHistoryLoadRunnable(this, progress))).start();
    }

}
