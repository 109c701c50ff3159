/*
 * Shows an income and expense statement split into month or week periods, switchable between a
 * list, a bar view and a line view. onCreate reads the intent extras into args and takes the
 * currency label from the first account. setupActionBar then picks month or week mode, empties
 * periods and starts a StatementLoaderTask on a new thread with a progress dialog. The action-bar
 * right item opens a chooser of the two modes not currently shown, and setDisplayMode swaps in the
 * cached fragment that createFragment returns. createSummaryView builds the totals header and
 * period list, and tapping a period opens SearchResultActivity limited to that period's dates.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.DataType;
import com.veldavio.data.DateTime;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IncomeExpenseStatementActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener
{
  /**
   * Raw list whose elements are cast to StatementItem in createSummaryView and onItemClick; list
   * row positions index it directly.
   */
  List          periods;
  
  /**
   * Display mode:
   * 0 - list
   * 1 - bar
   * 2 - line
   */
  private int displayMode = -1;
  
  private static final String TAG_LIST = "tag_list";
  private static final String TAG_BAR  = "tag_bar";
  private static final String TAG_LINE = "tag_line";
  
  private Fragment listFragment = null;
  private Fragment lineFragment = null;
  private Fragment barFragment  = null;
  
  Bundle       args;
  
  /**
   * True only when statistics_type is 2; it picks the month or the week wording of the period
   * warning.
   */
  private boolean monthMode;
  private String  currencySymbol;
  
  private static final class StatementTypeDialogListener implements DialogListener
  {
    private final int[]                       modes;
    private final IncomeExpenseStatementActivity host;
    
    public StatementTypeDialogListener(IncomeExpenseStatementActivity host, int[] modes)
    {
      this.modes = modes;
      this.host = host;
    }
    
    @Override
    public void onItemSelected(ChoiceDialog dialog, int which)
    {
      // Rows list the modes other than the current one in ascending order, so the loop counts
      // non-current modes until it reaches row which and then applies modes[which]. Example: with
      // displayMode 1, modes is {0, 2}; row 1 skips mode 1 and lands on modes[1] = 2, the line
      // view.
      int k = 0;
      for (int i = 0; i < 3; i++)
        if (host.displayMode != i) {
          if (k == which) {
            host.setDisplayMode(modes[k]);
            break;
          }
          k++;
        }
    }
  }
  
  void setDisplayMode(int m)
  {
    // Reselecting the current mode does nothing, so the fragment is not replaced again.
    if (displayMode != m) {
      String newTag = null;
      
      switch (m) {
      case 1:
        newTag = TAG_BAR;
        break;
      
      case 2:
        newTag = TAG_LINE;
        break;
      
      case 0:
        newTag = TAG_LIST;
        break;
      
      default:
        break;
      }
      
      replaceFragment(newTag);
      
      displayMode = m;
      
      // Charts show at most 12 periods
      if (displayMode != 0 && periods.size() > 12) {
        // Example: in month mode with 14 periods and the bar view chosen, the month warning is
        // formatted with 12 and shown as a long toast; list mode (0) never warns.
        String warningInfo = String.format((monthMode) ? getText(R.string.g_chart_period_month_exceed_warning).toString()
            : getText(R.string.g_chart_period_week_exceed_warning).toString(), Integer.valueOf(12));
        Toast.makeText(this, warningInfo, Toast.LENGTH_LONG).show();
      }
    }
  }
  
  private void setupActionBar()
  {
    // Type 2 means month periods; any other value is treated as weeks, here and in buildPeriods.
    int seperator = args.getInt("com.veldavio.statistics_type");
    if (seperator == 2) {
      monthMode = true;
    } else {
      monthMode = false;
    }
    
    // periods gets a fresh empty list before the loader thread starts, so it is never null once
    // this method has run.
    periods = new ArrayList();
    
    ProgressDialog pd = VeldaVioUtils.showProgressDialog(this, getString(R.string.stat_processing));
    
    // The task receives this activity, the statistics type and the progress dialog, and runs off
    // the UI thread.
    Thread bgThread = new Thread(new StatementLoaderTask(this, seperator, pd));
    bgThread.start();
  }
  
  final View createSummaryView()
  {
    long totalInc = 0;
    long totalExp = 0;
    
    LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View summaryView = li.inflate(R.layout.exp_stat_list, null);
    
    // Totals sum every period, and net is income minus expense: 5000 income and 3200 expense give
    // 1800, each passed through AmountFormat.formatAmount for display.
    for (StatementItem item : (List<StatementItem>) periods) {
      totalExp += item.expenseTotal;
      totalInc += item.incomeTotal;
    }
    
    TextView tvSummary = (TextView) summaryView.findViewById(R.id.tv_summary);
    tvSummary.setText(String.format("%s: %s %s\n%s: %s %s\n%s: %s %s", getText(R.string.cate_total_inc),
        AmountFormat.formatAmount(totalInc), currencySymbol,
        getText(R.string.cate_total_exp), AmountFormat.formatAmount(totalExp), currencySymbol,
        getText(R.string.cate_net_value), AmountFormat.formatAmount(totalInc - totalExp), currencySymbol));
    
    ListView resultListView = (ListView) summaryView.findViewById(R.id.lv_list);
    // The adapter shares the periods list, and row taps come back to this activity's onItemClick.
    StatementAdapter adapter = new StatementAdapter(this, this, R.layout.inc_exp_stat_list_item, R.id.tv_date, periods);
    resultListView.setAdapter(adapter);
    resultListView.setOnItemClickListener(this);
    return summaryView;
  }
  
  /**
   * Returns four DateTime values in a fixed order: range start, range end at 23:59, first period
   * start, first period end. Dates arrive as text beginning year-month-day; splitting on a hyphen
   * or whitespace makes the first three fields those numbers, and any time after a space is
   * ignored.
   */
  protected static List buildPeriods(Bundle extras)
  {
    DateTime dateStart = new DateTime(0, 0, 0, 0, 0);
    String[] dateStdRead = extras.getString("com.veldavio.date_start").split("-|\\s");
    dateStart.setYear(Integer.parseInt(dateStdRead[0]));
    dateStart.setMonth(Integer.parseInt(dateStdRead[1]));
    dateStart.setDay(Integer.parseInt(dateStdRead[2]));
    
    DateTime dateEnd = new DateTime(0, 0, 0, 23, 59);
    dateStdRead = extras.getString("com.veldavio.date_end").split("-|\\s");
    dateEnd.setYear(Integer.parseInt(dateStdRead[0]));
    dateEnd.setMonth(Integer.parseInt(dateStdRead[1]));
    dateEnd.setDay(Integer.parseInt(dateStdRead[2]));
    
    DateTime periodStart = new DateTime(dateStart);
    DateTime periodEnd = new DateTime(dateStart);
    
    periodEnd.setHourMinute(23, 59);
    
    Calendar cl = Calendar.getInstance();
    cl.set(Calendar.YEAR, periodEnd.getYear());
    // Calendar months count from zero and DateTime months from one, hence minus one here and plus
    // one when the date is read back.
    cl.set(Calendar.MONTH, periodEnd.getMonth() - 1);
    cl.set(Calendar.DAY_OF_MONTH, periodEnd.getDay());
    
    // Reading a field makes Calendar recompute its fields from the values just set, so the
    // following set and add calls work from that date.
    cl.get(Calendar.DAY_OF_MONTH);
    
    if (extras.getInt("com.veldavio.statistics_type") == 2) {
      // Month mode moves to the month's last day. From the 14th of a 30-day month: day 1, plus one
      // month, minus one day gives the 30th.
      cl.set(Calendar.DAY_OF_MONTH, 1);
      cl.add(Calendar.MONTH, 1);
      cl.add(Calendar.DAY_OF_MONTH, -1);
    } else {
      // Week mode: move within the current Calendar week to the weekday that VeldaVioUtils derives
      // from the locale's first day of week.
      cl.set(Calendar.DAY_OF_WEEK,
          VeldaVioUtils.toWeekdayIndex(cl.getFirstDayOfWeek()));
    }
    
    // Only the date of periodEnd changes; the 23:59 time set above stays.
    periodEnd.setDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH));
    
    List dateValues = new ArrayList();
    dateValues.add(dateStart);
    dateValues.add(dateEnd);
    dateValues.add(periodStart);
    dateValues.add(periodEnd);
    return dateValues;
  }
  
  /**
   * @see com.veldavio.activities.BaseActionBarActivity#createFragment(java.lang.String)
   */
  @Override
  protected Fragment createFragment(String tag)
  {
    // Each fragment is built at most once and cached in its field, so returning to a mode reuses
    // the same instance. The line tag yields a StatementChartFragment and the bar tag a
    // StatementTableFragment; an unknown tag returns null.
    Fragment ret = null;
    
    if (TAG_LIST.equals(tag)) {
      if (listFragment == null) listFragment = new StatementViewFragment(this);
      ret = listFragment;
    } else if (TAG_LINE.equals(tag)) {
      if (lineFragment == null) lineFragment = new StatementChartFragment(this);
      ret = lineFragment;
    } else if (TAG_BAR.equals(tag)) {
      if (barFragment == null) barFragment = new StatementTableFragment(this);
      ret = barFragment;
    }
    
    return ret;
  }
  
  @Override
  protected void onRightItemClick()
  {
    // Builds a two-row chooser of the modes other than the current one, in ascending order. With
    // displayMode 0, modes is {1, 2} with the bar and line labels, the same order
    // StatementTypeDialogListener counts in.
    int[] modeRes = { R.string.menu_list_mode, R.string.menu_bar_mode, R.string.menu_line_mode };
    
    int len = modeRes.length - 1;
    int[] modes = new int[len];
    CharSequence[] displayMode = new CharSequence[len];
    
    int k = 0;
    for (int i = 0; i < modeRes.length; i++)
      if (this.displayMode != i) {
        modes[k] = i;
        displayMode[k] = getText(modeRes[i]);
        k++;
      }
    
    AlertDialogBuilder adb = new AlertDialogBuilder(this);
    adb.setItems(displayMode, new StatementTypeDialogListener(this, modes));
    adb.setNegativeButton(null);
    
    adb.create().show();
  }
  
  @Override
  protected CharSequence getTitleText()
  {
    return getText(R.string.inc_exp_stat_activity);
  }
  
  @Override
  protected void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    args = getIntent().getExtras();
    
    int[] accounts = args.getIntArray("com.veldavio.account_type");
    if (accounts != null) {
      SystemEngine engine = SystemEngine.getInstance(this);
      // Only the first selected account is consulted; its name is the text appended to every
      // amount in the summary.
      currencySymbol = engine.getAccount(accounts[0]).account.name;
    }
    
    setupActionBar();
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    Intent intent = new Intent();
    intent.setClass(this, SearchResultActivity.class);
    // All original extras are copied first, and the putExtra calls after it overwrite the search
    // range and dates, narrowing the search to expense and income records within the tapped
    // period.
    intent.putExtras(args);
    
    int[] recordRange = { DataType.REC_EXPENSE.ordinal(), DataType.REC_INCOME.ordinal() };
    intent.putExtra("com.veldavio.search_range", recordRange);
    StatementItem item = (StatementItem) periods.get(position);
    intent.putExtra("com.veldavio.date_start", item.startDate);
    intent.putExtra("com.veldavio.date_end", item.endDate);
    
    startActivity(intent);
  }
}
