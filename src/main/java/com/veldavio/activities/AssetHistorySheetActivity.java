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
import com.veldavio.widget.dialog.DialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows each account's balance per period, as a table or line chart, grouped by account
 * (GROUP_CATEGORY) or by currency (GROUP_CURRENCY). histories maps the group to an
 * AssetHistoryHolder. Its entries are text rows whose first row is the date header, and its sheets
 * are the matching balance series.
 */
public class AssetHistorySheetActivity extends BaseActionBarActivity
{
    public static int GROUP_CATEGORY = 0;
    public static int GROUP_CURRENCY = 1;
    Map histories;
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
     * Option codes come from the ai array built in onRightItemClick: 0 table mode, 1 line mode, 2
     * account grouping, 3 currency grouping.
     */
    void selectOption(int i)
    {
        switch (i)
        {
        case 0:
            showHistory2(currentGroup, true);
            return;

        case 1:
            showHistory2(currentGroup, false);
            return;

        case 2:
            showHistory2(GROUP_CATEGORY, tableMode);
            return;

        case 3:
            showHistory2(GROUP_CURRENCY, tableMode);
            return;
        }
    }

    final void showHistory2(int i, boolean flag)
    {
        // Does nothing when neither the group nor the mode changes.
        if (i == currentGroup && tableMode == flag)
        {
            Log.w("AssetHistorySheetActivity", "showHistory() no change found");
            return;
        }
        tableMode = flag;
        if (i != currentGroup)
        {
            currentGroup = i;
            // A new group drops both cached fragments, so they are rebuilt for the new data.
            tableFragment = null;
            lineFragment = null;
        }
        replaceFragment(tableMode ? "table tab" : "line tab");
        // All series have the same length, so sheet 0 gives the period count. More than 12 periods
        // in line mode only shows a warning; the chart is already shown.
        if (!tableMode && ((List)((AssetHistoryHolder)histories.get(currentGroup)).sheets.get(0)).size() > 12)
        {
            String s;
            if (monthPeriod)
                i = R.string.g_chart_period_month_exceed_warning;
            else
                i = R.string.g_chart_period_week_exceed_warning;
            s = getText(i).toString();
            Toast.makeText(this, String.format(s, new Object[] {
                Integer.valueOf(12)
            }), 1).show();
            return;
        }
        return;
    }

    final boolean setupActionBar()
    {
        Bundle bundle = getIntent().getExtras();
        // Type 2 means month periods. The same value is the step passed to shiftDate.
        int i = bundle.getInt("com.veldavio.statistics_type");
        if (i == 2)
            monthPeriod = true;
        else
            monthPeriod = false;
        List list = IncomeExpenseStatementActivity.buildPeriods(bundle);
        DateTime datetime = (DateTime)list.get(1);
        DateTime datetime1 = (DateTime)list.get(2);
        DateTime datetime2 = (DateTime)list.get(3);
        SystemEngine systemengine = SystemEngine.getInstance(this);
        AccountCache accountcache = systemengine.getBudgetManager();
        ArrayList arraylist = new ArrayList();
        int ai[] = bundle.getIntArray("com.veldavio.account_type");
        for (int k1 = 0; k1 < ai.length; k1++)
        {
            AccountInfo accountinfo = accountcache.getAccountInfo(ai[k1]);
            // Keeps an account only if its balance date is not after the range end (list item 1).
            if (accountinfo != null && !DateTime.isBefore(datetime, accountinfo.date))
                arraylist.add(Integer.valueOf(ai[k1]));
        }

        // Returns false when no selected account qualifies.
        if (arraylist.size() == 0)
            return false;
        ArrayList arraylist1 = new ArrayList();
        arraylist1.add(getText(R.string.table_col_date).toString());
        AssetHistoryHolder assethistoryholder = new AssetHistoryHolder(this);
        assethistoryholder.entries.add(arraylist1);
        // 每个账户一行：名称列 + 一个空的余额序列
        for (int j = 0; j < arraylist.size(); j++)
        {
            ArrayList arraylist4 = new ArrayList();
            arraylist4.add(systemengine.getAccount(((Integer)arraylist.get(j)).intValue()).toString());
            assethistoryholder.entries.add(arraylist4);
            assethistoryholder.sheets.add(new ArrayList());
        }
        int k;
        // Each pass covers one period, from datetime1 to datetime2, then moves both by one step.
        // The loop stops once the period end passes the range end, and it always runs at least
        // once.
        do
        {
            String s = datetime1.formatDateTime();
            String s1 = datetime2.formatDateTime();
            for (int j = 0; j < arraylist.size(); j++)
            {
                AccountInfo accountinfo1 = accountcache.getAccountInfo(((Integer)arraylist.get(j)).intValue());
                String s2;
                Long long1;
                // Periods that end before the account's balance date get null, shown as "-".
                if (!DateTime.isBefore(datetime2, accountinfo1.date))
                {
                    // 以上一期余额（首期用初始余额）为基础累加本期收支
                    Long long2 = null;
                    if (((List)assethistoryholder.sheets.get(j)).size() > 0)
                        long2 = (Long)((List)assethistoryholder.sheets.get(j)).get(((List)assethistoryholder.sheets.get(j)).size() - 1);
                    Long long3 = long2;
                    s2 = s;
                    if (long2 == null)
                    {
                        long3 = accountinfo1.startAmount;
                        s2 = accountinfo1.date.formatDateTime();
                    }
                    // Example: start 1000, +200 in period one, -50 in period two gives 1200, then
                    // 1150. The first value sums from the account's own date, not from the period
                    // start.
                    long1 = Long.valueOf(DataBaseHelper.getInstance(this).computeAccountBalance(s2, s1, ((Integer)arraylist.get(j)).intValue()) + long3.longValue());
                } else
                {
                    long1 = null;
                }
                ((List)assethistoryholder.sheets.get(j)).add(long1);
                String s3;
                if (long1 != null)
                    s3 = AmountFormat.formatAmount(long1.longValue());
                else
                    s3 = "-";
                ((List)assethistoryholder.entries.get(j + 1)).add(s3);
            }

            arraylist1.add(datetime2.formatDate());
            VeldaVioUtils.shiftDate(i, true, datetime1);
            VeldaVioUtils.shiftDate(i, false, datetime2);
        } while (!DateTime.isBefore(datetime, datetime2));
        histories = new HashMap();
        histories.put(Integer.valueOf(GROUP_CATEGORY), assethistoryholder);
        // k is the period count, the same for every series.
        k = ((List)assethistoryholder.sheets.get(0)).size();
        HashMap hashmap = new HashMap();
        // Sums the account series per currency and period. A cell stays null only if no account in
        // that currency has a value there.
        for (int l = 0; l < arraylist.size(); l++)
        {
            String s4 = systemengine.getAccount(((Integer)arraylist.get(l)).intValue()).account.name;
            List list1 = (List)hashmap.get(s4);
            if (list1 == null)
            {
                list1 = new ArrayList();
                for (int l1 = 0; l1 < k; l1++)
                    list1.add(null);

                hashmap.put(s4, list1);
            }
            List list2 = (List)assethistoryholder.sheets.get(l);
            for (int i2 = 0; i2 < k; i2++)
            {
                if (list2.get(i2) == null)
                    continue;
                if (list1.get(i2) != null)
                    list1.set(i2, Long.valueOf(((Long)list1.get(i2)).longValue() + ((Long)list2.get(i2)).longValue()));
                else
                    list1.set(i2, (Long)list2.get(i2));
            }

        }

        AssetHistoryHolder assethistoryholder1 = new AssetHistoryHolder(this);
        assethistoryholder1.entries.add(arraylist1);
        ArrayList arraylist2 = new ArrayList(hashmap.keySet());
        // Currencies are sorted by code so the row order is stable.
        Collections.sort(arraylist2);
        for (Iterator iterator = arraylist2.iterator(); iterator.hasNext();)
        {
            String s5 = (String)iterator.next();
            List list3 = (List)hashmap.get(s5);
            assethistoryholder1.sheets.add(list3);
            ArrayList arraylist3 = new ArrayList();
            arraylist3.add(s5);
            Iterator iterator1 = list3.iterator();
            while (iterator1.hasNext())
            {
                Long long5 = (Long)iterator1.next();
                if (long5 != null)
                    s5 = AmountFormat.formatAmount(long5.longValue());
                else
                    s5 = "-";
                arraylist3.add(s5);
            }
            assethistoryholder1.entries.add(arraylist3);
        }

        histories.put(Integer.valueOf(GROUP_CURRENCY), assethistoryholder1);
        return true;
    }

    @Override
    protected Fragment createFragment(String s)
    {
        Object obj = null;
        if ("table tab".equals(s))
        {
            if (tableFragment == null)
                tableFragment = new AssetHistoryChartFragment(this);
            obj = tableFragment;
        } else
        if ("line tab".equals(s))
        {
            if (lineFragment == null)
                lineFragment = new AssetHistoryTableFragment(this);
            return lineFragment;
        }
        return ((Fragment) (obj));
    }

    @Override
    protected void onRightItemClick()
    {
        // The menu holds the mode toggle plus whichever grouping is not shown. ai[n] is the option
        // code for menu item n.
        int i = 2;
        int ai[] = new int[4];
        ArrayList arraylist = new ArrayList();
        if (tableMode)
        {
            arraylist.add(getText(R.string.menu_line_mode));
            ai[0] = 1;
        } else
        {
            arraylist.add(getText(R.string.menu_list_mode));
            ai[0] = 0;
        }
        if (currentGroup != GROUP_CATEGORY)
        {
            arraylist.add(getText(R.string.g_menu_cate_acnt));
            ai[1] = 2;
        } else
        {
            i = 1;
        }
        if (currentGroup != GROUP_CURRENCY)
        {
            arraylist.add(getText(R.string.menu_cate_currency));
            int j = i + 1;
            ai[i] = 3;
        }
        CharSequence acharsequence[] = new CharSequence[arraylist.size()];
        arraylist.toArray(acharsequence);
        AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(this);
        alertdialogbuilder.setItems(acharsequence, new AssetHistoryChoiceListener(this, ai));
        alertdialogbuilder.setNegativeButton((DialogListener) null);
        alertdialogbuilder.create().show();
    }

    @Override
    protected CharSequence getTitleText()
    {
        return getText(R.string.asset_history_sheet_title);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Loading runs off the UI thread while the progress dialog is shown.
        ProgressDialog progressdialog = VeldaVioUtils.showProgressDialog(this, getString(R.string.stat_processing));
        (new Thread(new AssetHistoryLoadRunnable(this, progressdialog))).start();
    }

}
