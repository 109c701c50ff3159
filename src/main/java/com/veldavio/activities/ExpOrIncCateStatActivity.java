/*
 * Loads the current report type's rows on a worker thread behind a progress dialog, then shows
 * them in a list or pie fragment that createFragment builds and keeps until the type changes. The
 * action bar menu offers the other display mode and the remaining report types of the same kind as
 * codes; changeStatType takes such a code and either reuses cached rows or loads them. Clicking a
 * row opens SearchResultActivity with the report's own extras narrowed to that row.
 */
package com.veldavio.activities;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.DataType;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expenses (extra "ExpOrIncCateStatActivity which" true) or incomes broken down by category, sub
 * category or account, as a list or a pie. Report types are DataBaseHelper.statisticsReport's:
 * 0 expense by major, 6 by sub, 1 by account; 4 income by category, 5 by account. Each type's rows
 * are loaded once on a worker thread and kept in resultsByType.
 */
public class ExpOrIncCateStatActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener
{
  private static final String TAG_LIST = "tag_list";
  private static final String TAG_PIE  = "tag_pie";
  
  /** Menu code for the list/pie switch, next to the report types. */
  private static final int TOGGLE_MODE = -1;
  
  /**
   * Menu order of the report types; the type being shown is left out of the menu.
   */
  private static final int[] EXPENSE_TYPES = { 0, 6, 1 };
  private static final int[] INCOME_TYPES  = { 4, 5 };
  
  /**
   * Copy of the launch extras, passed on to every row search so it keeps the report's conditions.
   */
  Bundle                       params;
  int                          statType;
  /**
   * Keyed by report type; changeStatType loads only a type that has no entry yet.
   */
  Map<Integer, List<TimedItem>> resultsByType = new HashMap<Integer, List<TimedItem>>();
  /**
   * Built lazily by createFragment and dropped on every type change, so the next show builds them
   * for the new type.
   */
  Fragment                     listFragment;
  Fragment                     pieFragment;
  /**
   * Kept across type changes, so a new type opens in the mode already shown.
   */
  boolean                      listMode     = true;
  
  private boolean expense;
  private String  currencySymbol;
  
  private void loadStatistics()
  {
    // The dialog goes to the runnable along with the activity; nothing in this class dismisses it.
    ProgressDialog pd = VeldaVioUtils.showProgressDialog(this, getString(R.string.stat_processing));
    new Thread(new StatisticsLoadRunnable(this, pd)).start();
  }
  
  /**
   * Shows the list (tag_list) or the pie (tag_pie) of the current type. A dropped fragment is
   * built again from the cached rows.
   */
  void showFragment(String tag)
  {
    // listMode follows the tag shown, which decides the next toggle and the mode of the next type.
    listMode = TAG_LIST.equals(tag);
    replaceFragment(tag);
  }
  
  /**
   * Shows another report type from the cache or loads it; TOGGLE_MODE switches list and pie.
   */
  void changeStatType(int type)
  {
    // A toggle keeps statType and both fragments, so switching back reuses the fragment already
    // built.
    if (type == TOGGLE_MODE) {
      showFragment(listMode ? TAG_PIE : TAG_LIST);
      return;
    }
    statType = type;
    // Both fragments were built for the old type, so they are dropped before the new rows show.
    listFragment = null;
    pieFragment = null;
    if (resultsByType.containsKey(type)) {
      showFragment(listMode ? TAG_LIST : TAG_PIE);
    } else {
      loadStatistics();
    }
  }
  
  /**
   * The list of the rows: the total over the top, then name, sum and percent per row.
   */
  View createChartView(List<TimedItem> items)
  {
    View view = LayoutInflater.from(this).inflate(R.layout.exp_stat_list, null);
    // Each row's sum is in its time field; rows of 1200 and 800 give a total of 2000.
    long total = 0;
    for (TimedItem item : items)
      total += item.time;
    TextView tvSummary = (TextView) view.findViewById(R.id.tv_summary);
    tvSummary.setText(String.format("%s: %s %s", getText(expense ? R.string.cate_total_exp : R.string.cate_total_inc),
        AmountFormat.formatAmount(total), currencySymbol));
    ListView listView = (ListView) view.findViewById(R.id.lv_list);
    listView.setAdapter(new CateStatAdapter(this, this, R.layout.cate_stat_list_item, R.id.tv_name, items));
    listView.setOnItemClickListener(this);
    return view;
  }
  
  @Override
  protected Fragment createFragment(String tag)
  {
    // Any tag other than tag_pie gets listFragment.
    if (TAG_PIE.equals(tag)) {
      if (pieFragment == null) pieFragment = new CateStatListFragment(this);
      return pieFragment;
    }
    if (listFragment == null) listFragment = new StatChartFragment(this);
    return listFragment;
  }
  
  @Override
  protected CharSequence getTitleText()
  {
    // Called from super.onCreate, before the extras are read into fields.
    boolean which = getIntent().getBooleanExtra("ExpOrIncCateStatActivity which", true);
    return getText(which ? R.string.exp_cate_stat_title : R.string.inc_cate_stat_title);
  }
  
  private CharSequence typeName(int type)
  {
    // Types 1 and 5, by account, fall to the default label.
    switch (type) {
    case 0:
    case 4:
      return getText(R.string.stat_by_major);
    case 6:
      return getText(R.string.stat_by_sub);
    default:
      return getText(R.string.g_menu_cate_acnt);
    }
  }
  
  /**
   * The menu: the other display mode, then the other report types of expense or income.
   */
  @Override
  protected void onRightItemClick()
  {
    List<CharSequence> names = new ArrayList<CharSequence>();
    List<Integer> codes = new ArrayList<Integer>();
    // Entry 0 is always the mode switch, labelled with the mode not shown.
    names.add(getText(listMode ? R.string.menu_pie_mode : R.string.menu_list_mode));
    codes.add(TOGGLE_MODE);
    // For expense by major the menu is the switch, then 6 and 1; codes stay parallel to names.
    for (int type : expense ? EXPENSE_TYPES : INCOME_TYPES)
      if (type != statType) {
        names.add(typeName(type));
        codes.add(type);
      }
    // Dialog item i matches typeIndices[i].
    int[] typeIndices = new int[codes.size()];
    for (int i = 0; i < typeIndices.length; i++)
      typeIndices[i] = codes.get(i);
    
    AlertDialogBuilder adb = new AlertDialogBuilder(this);
    adb.setItems(names.toArray(new CharSequence[names.size()]), new StatTypeSelectListener(this, typeIndices));
    adb.setNegativeButton(null);
    adb.create().show();
  }
  
  @Override
  protected void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    params = new Bundle(getIntent().getExtras());
    expense = params.getBoolean("ExpOrIncCateStatActivity which", true);
    // Starts with the by-category report of the chosen kind: 0 for expenses, 4 for incomes.
    statType = expense ? 0 : 4;
    
    int[] accounts = params.getIntArray("com.veldavio.account_type");
    // Only the first account decides the text written after the total.
    if (accounts != null) {
      currencySymbol = SystemEngine.getInstance(this).getAccount(accounts[0]).account.name;
    }
    loadStatistics();
  }
  
  /**
   * Opens the records that a row sums: the report's conditions narrowed to the row's category,
   * sub category (or major without sub) or account.
   */
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    TimedItem item = (TimedItem) parent.getItemAtPosition(position);
    Intent intent = new Intent();
    intent.setClass(this, SearchResultActivity.class);
    // The report's own conditions go in first; the lines below replace the range and the row's
    // filter.
    intent.putExtras(params);
    DataType range = expense ? DataType.REC_EXPENSE : DataType.REC_INCOME;
    intent.putExtra("com.veldavio.search_range", new int[] { range.ordinal() });
    switch (statType) {
    case 0:
      intent.putExtra("com.veldavio.expenses_major_category", new int[] { item.id });
      break;
    case 6:
      // Id -1 is the row of records with no sub category, so a blank-sub filter on majorId
      // replaces any inherited sub filter, and the reverse for a real sub id.
      if (item.id == -1) {
        intent.removeExtra("com.veldavio.expenses_sub_category");
        intent.putExtra("com.veldavio.expenses_major_category.blank_sub", new int[] { item.majorId });
      } else {
        intent.removeExtra("com.veldavio.expenses_major_category.blank_sub");
        intent.putExtra("com.veldavio.expenses_sub_category", new int[] { item.id });
      }
      break;
    case 4:
      intent.putExtra("com.veldavio.income_category", new int[] { item.id });
      break;
    default:
      intent.putExtra("com.veldavio.account_type", new int[] { item.id });
      break;
    }
    startActivity(intent);
  }
}
