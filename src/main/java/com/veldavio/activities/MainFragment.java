/*
 * Main screen: a list of transactions, a line of daily, weekly and monthly totals, an add button
 * and two menu entries for settings and search. Rows come from a TransListLoader bound to the
 * "/trans/mainset" observable. The loader calls back onContentChanged and onSizeChanged, which
 * refresh the SearchResultAdapter, and onScroll tells it which rows are visible. onResume and
 * onPause start and stop the loader and the user-info listener together, while the category
 * listener lives from onCreate to onDestroy.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.NotifyCenter;
import com.veldavio.data.ObservableObject;
import com.veldavio.data.OnChangedListener;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.StatsEngine;
import com.veldavio.data.TransDataManager;
import com.veldavio.data.TransListLoader;
import com.veldavio.data.TransListObserver;
import com.veldavio.data.TransRecord;
import com.veldavio.widget.dialog.AlertDialogBuilder;

public class MainFragment extends MenuFragment implements
    View.OnClickListener, AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TransListObserver
{
  private static final String TAG = "VeldaVioTag/MainFragment";
  
  /**
   * Set in onCreate from getActivity; dialogs, intents, string lookups and the adapter built in
   * initViews all use it, and the fragment lifecycle runs onCreate before onCreateView.
   */
  Activity                    activity;
  
  private ListView            listView;
  private TextView            summaryText;
  
  TransListLoader             transactionLoader;
  SearchResultAdapter         adapter;
  
  private OnChangedListener userInfoListener = new MainRefreshListener(this);
  
  private OnChangedListener categoryListener = new MainAdapterRefreshListener(this);
  
  Handler                   handler            = new MainMessageHandler(this);
  
  /**
   * Row of the most recent long click, -1 until one happens; it is set before the action dialog
   * opens.
   */
  int                       longClickPosition  = -1;
  
  /**
   * Fills the dwm_format string's three placeholders in the order daily, weekly, monthly. It needs
   * summaryText from initViews, so it runs from onResume, after the views exist.
   */
  final void updateSummary()
  {
    SystemEngine engine = SystemEngine.getInstance(activity);
    
    StatsEngine st = engine.getStatsEngine();
    String dwm = activity.getText(R.string.dwm_format).toString();
    dwm = String.format(dwm,
        AmountFormat.formatAmount(st.getDailyTotal()),
        AmountFormat.formatAmount(st.getWeeklyTotal()),
        AmountFormat.formatAmount(st.getMonthlyTotal()));
    summaryText.setText(dwm);
  }
  
  private void initViews(View root)
  {
    root.findViewById(R.id.btn_add).setOnClickListener(this);
    listView = (ListView) root.findViewById(R.id.trans_list);
    adapter = new SearchResultAdapter(this, activity);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setOnScrollListener(this);
    summaryText = (TextView) root.findViewById(R.id.tv_dwm_stat);
  }
  
  final void showDeleteConfirm()
  {
    AlertDialogBuilder adb = new AlertDialogBuilder(activity);
    adb.setTitle(R.string.g_dlg_title_confirm);
    // The cancel button gets no listener; only the confirm button runs MainDeleteRecordListener.
    adb.setMessage(R.string.dlg_delete_item_warning).setNegativeButton(null);
    adb.setPositiveButton(R.string.g_btn_confirm, new MainDeleteRecordListener(this));
    adb.create().show();
  }
  
  /**
   * @see com.veldavio.activities.MenuFragment#getIconRes(int)
   */
  @Override
  public int getIconRes(int position)
  {
    // Position 1 gets the search icon and every other position the settings icon, matching
    // onMenuItemSelected, where 1 opens search and 0 opens settings.
    return (position == 1) ? R.drawable.search_icon : R.drawable.setting_icon;
  }
  
  /**
   * @see com.veldavio.activities.MenuFragment#onMenuItemSelected(int)
   */
  @Override
  public void onMenuItemSelected(int position)
  {
    Intent intent = new Intent();
    switch (position) {
    case 0:
      intent.setClass(activity, SettingsActivity.class);
      break;
    
    case 1:
      intent.setClass(activity, SearchActivity.class);
      break;
    }
    
    startActivity(intent);
  }
  
  /**
   * @see com.veldavio.data.TransListObserver#onContentChanged(int)
   */
  @Override
  public void onContentChanged(int operation)
  {
    Log.d(TAG, "onContentChanged, index=" + operation);
    adapter.notifyDataSetChanged();
  }
  
  /**
   * @see com.veldavio.data.TransListObserver#onSizeChanged(int)
   */
  @Override
  public void onSizeChanged(int size)
  {
    Log.d(TAG, "onSizeChanged, size=" + size);
    adapter.notifyDataSetChanged();
  }
  
  /**
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent();
    // Opens the editor in add mode on tab 0 with multi-add on, which makes
    // RecordControllerActivity add its right-side arrow widget.
    intent.putExtra("open-mode", RecordEditMode.ADD_REC);
    intent.putExtra("target-id", 0);
    intent.putExtra("multi-add", true);
    intent.setClass(activity, RecordControllerActivity.class);
    
    startActivity(intent);
  }
  
  /**
   * @see android.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    activity = getActivity();
    
    ObservableObject observe = TransDataManager.getInstance(activity).getObservableByPath("/trans/mainset");
    
    transactionLoader = new TransListLoader(observe);
    
    transactionLoader.setObserver(this);
    
    // The category listener is added once per fragment here and removed in onDestroy. The
    // user-info listener is instead paired with onResume and onPause.
    NotifyCenter.getInstance().addListener("table_category_info", categoryListener);
  }
  
  /**
   * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.frag_main, null);
    initViews(root);
    return root;
  }
  
  /**
   * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    TransRecord tx = transactionLoader.getRecord(position);
    // When the loader returns no record for the row, the tap is ignored.
    if (tx != null) {
      Intent intent = new Intent();
      intent.setClass(activity, RecordControllerActivity.class);
      // target-id picks the editor tab and equals the record kind for kinds 0 to 2. Any other kind
      // puts no target-id, which RecordControllerActivity reads with its default of -1.
      switch (tx.kind) {
      case 0:
        intent.putExtra("target-id", 0);
        break;
      case 1:
        intent.putExtra("target-id", 1);
        break;
      case 2:
        intent.putExtra("target-id", 2);
        break;
      }
      intent.putExtra("com.veldavio.record_id", tx.id);
      intent.putExtra("open-mode", RecordEditMode.EDIT_REC);
      startActivity(intent);
    }
  }
  
  /**
   * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
    longClickPosition = position;
    AlertDialogBuilder adb = new AlertDialogBuilder(activity);
    adb.setItems(R.array.search_result_longclick_actions, new MainDialogListener(this));
    adb.setNegativeButton(null);
    adb.create().show();
    // Returning true consumes the long press, so onItemClick is not also delivered for it.
    return true;
  }
  
  /**
   * Drops the category listener that onCreate added.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    NotifyCenter.getInstance().removeListener("table_category_info", categoryListener);
  }
  
  /**
   * @see android.app.Fragment#onPause()
   */
  @Override
  public void onPause()
  {
    super.onPause();
    // Undoes onResume: the loader stops and the user-info listener is removed while the fragment
    // is not in front.
    transactionLoader.pause();
    NotifyCenter.getInstance().removeListener("table_user_general_info", userInfoListener);
  }
  
  /**
   * @see android.app.Fragment#onResume()
   */
  @Override
  public void onResume()
  {
    super.onResume();
    transactionLoader.resume();
    // The totals are recomputed on each resume, so changes made while paused are shown.
    updateSummary();
    NotifyCenter.getInstance().addListener("table_user_general_info", userInfoListener);
  }
  
  /**
   * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // The end index is exclusive: first row 10 with 6 visible rows gives the range 10 to 16.
    transactionLoader.setVisibleRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
  }
  
  /**
   * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }
}
