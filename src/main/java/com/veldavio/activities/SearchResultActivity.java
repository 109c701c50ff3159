/*
 * Shows query results as a paged list that can be swiped sideways, with 20 rows per page and each
 * database cursor covering a group of five pages. A window of three cursors is kept: the previous
 * group, the current group and the next group. showPage either reuses a cached neighbour or starts
 * a load thread. updatePages, on the main thread, then rotates that window, binds the middle
 * cursor and the page offset to one of two ListViews in a ViewFlipper, and refreshes the title and
 * footer. Footer buttons, the long-press menu and confirm dialogs share pendingAction and
 * selectedRecord to route the delete, export, sum and go-to actions. Deletes and edits adjust the
 * counts and rebuild the cache.
 */
package com.veldavio.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DataType;
import com.veldavio.data.RecordQuery;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.OnFooterItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 查询结果列表Activity。
 */
public class SearchResultActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
                   DialogListener, BackPressListener, OnFooterItemClickListener
{
    private static final String TAG = "SearchResultActivity";
    
    /** 一页显示的项目数量 */
    private static final int PAGE_ITEM_COUNT = 20;
    
    /** 每个游标包含的页数 */
    private static final int PAGES_PER_GROUP = 5;
    
    /** 缓存的游标数量 */
    private static final int PAGES_CAPACITY = 3;
    
    /** 缓存游标中位于中间的游标索引号 */
    private static final int MIDDLE_PAGE_INDEX  = PAGES_CAPACITY / 2;
    
    /**
     * Number of result rows; pageCount is derived from it.
     */
    int totalItems;
    
    /**
     * Group index of the cursor in the middle slot of pageCursors, that is page / PAGES_PER_GROUP
     * of the page last shown.
     */
    private int cursorGroup;
    /** 结果列表横向之间可滑动的ViewFlipper */
    private ViewFlipper pageFlipper;
    private ActionBarView actionBar;
    private FooterBarView footerBar;
    
    /**
     * Zero-based index of the page being shown.
     */
    int currentPage;
    
    int pageCount;
    
    /**
     * Sums keyed by account id, with Long values as read by formatSums; both maps must be set
     * before updateFooterState runs, since it calls size() on them.
     */
    Map expenseSums = null;
    Map incomeSums = null;
    
    /**
     * Query passed to recordExists when an edited record is checked against the results.
     */
    RecordQuery searchCondition;
    
    /** 当前点击或长按选中的记录 */
    private RecordFilter selectedRecord = null;
    
    /**
     * Says which action the positive button of the shared confirm dialog performs; onItemSelected
     * reads it and resets it to NONE.
     */
    private SearchResultDialogState pendingAction = SearchResultDialogState.NONE;
    /**
     * Non-null while a progress dialog is showing; showPage and startExport check it so they do
     * not open a second one.
     */
    ProgressDialog progressDialog = null;
    GestureDetector gestureDetector;
    private final GestureDetector.OnGestureListener gestureListener = new SearchResultGestureListener(this);
    
    /**
     * Slot 0 holds the previous group's cursor, slot MIDDLE_PAGE_INDEX the current group's, and
     * slot 2 the next group's; any slot but the middle one may be null.
     */
    private Cursor[] pageCursors = new Cursor[PAGES_CAPACITY];
    /**
     * The two flipper children take turns: one shows the current page while the other receives the
     * next page before the flip.
     */
    ListView[] resultLists = new ListView[2];
    /** 正在加载页面，用于防止重复翻页 */
    private boolean pageLoading = false;
    /** 长按列表项时置位 */
    boolean longClickPending = false;
    
    /** 结果数量文本 */
    private TextView resultCountView;

    /**
     * 记录当前列表中指定位置的记录类型和ID。
     *
     * @param position - 列表中的位置
     */
    private void selectRecord(int position)
    {
        // Created on first use and then reused; each selection overwrites its type and id.
        if (selectedRecord == null)
        {
            selectedRecord = new RecordFilter(this);
        }
        // Reads from the list the flipper shows, because the two lists hold different pages.
        Cursor cur = (Cursor) (resultLists[pageFlipper.getDisplayedChild()]
            .getItemAtPosition(position));
        // Column 0 holds a DataType ordinal and column 1 the record id.
        selectedRecord.type = DataType.values()[cur.getInt(0)];
        selectedRecord.id = cur.getLong(1);
    }

    /**
     * 显示持有的游标中指定页面的内容。
     * <p>
     * updatePages()方法只能在主线程中调用
     *
     * @param page - 需要显示内容的页号
     * @param cursor - 新缓存的游标对象
     * @param clearCache - 是否清空缓存
     * @param animate - 是否以滑动动画切换页面
     */
    final void updatePages(int page, Cursor cursor, boolean clearCache, boolean animate)
    {
        // The adapters drop their cursors before those cursors are closed, so no list is left
        // reading a closed cursor.
        if (clearCache)
        {
            /* 先清空ListView的游标，再释放缓存的游标 */
            ListView list[] = resultLists;
            for (ListView iter : list)
            {
                ((SearchResultPageAdapter) iter.getAdapter()).setPageCursor(null, 0);
            }
            // 释放缓存页面的游标
            for (int i = 0; i < pageCursors.length; ++i)
            {
                if (pageCursors[i] != null)
                {
                    pageCursors[i].close();
                    pageCursors[i] = null;
                }
            }
            // After a reset there is no cached neighbour to slide to, so the page is redrawn in
            // place.
            animate = false;
        }
        // Example: page 12 falls in group 2 at offset 2 within that group's cursor.
        int newGroup = page / PAGES_PER_GROUP;
        int inPageIdx = page % PAGES_PER_GROUP;
        int displayedIdx = pageFlipper.getDisplayedChild();
        if (animate)
        {
            /* 结果列表中滑动，循环使用游标和列表 */
            boolean nextAnim = currentPage < page;
            int recyclePos;
            int newCursorPos;
            /* 根据滑动方向确定回收游标和新游标的位置 */
            if (nextAnim)
            {
                // Going forward, the old middle cursor moves to slot 0 and slot 2 is the incoming
                // side; going back mirrors this.
                recyclePos = 0;
                newCursorPos = 2;
            }
            else
            {
                recyclePos = 2;
                newCursorPos = 0;
            }
            // 切换到新的游标组时，轮换缓存的游标
            if (cursorGroup != newGroup)
            {
                // The cursor already in the recycled slot is two groups away from the new page, so
                // it is closed before being overwritten.
                if (pageCursors[recyclePos] != null)
                {
                    pageCursors[recyclePos].close();
                }
                pageCursors[recyclePos] = pageCursors[MIDDLE_PAGE_INDEX];
                // A freshly loaded cursor becomes the middle one and the stale cursor on the far
                // side is closed. With no new cursor, the cached neighbour (showPage checked that
                // it exists) is promoted instead.
                if (cursor != null)
                {
                    pageCursors[MIDDLE_PAGE_INDEX] = cursor;
                    if (pageCursors[newCursorPos] != null)
                    {
                        pageCursors[newCursorPos].close();
                    }
                }
                else
                {
                    pageCursors[MIDDLE_PAGE_INDEX] = pageCursors[newCursorPos];
                }
                // The far slot is left empty, so the next step in the same direction fails the
                // cache check in showPage and reloads.
                pageCursors[newCursorPos] = null;
            }
            // The new page is bound to the hidden list before the flip. With two children,
            // showNext and showPrevious both bring that list into view and differ only in the
            // animation.
            SearchResultPageAdapter adapter = (SearchResultPageAdapter) resultLists[(displayedIdx + 1) % 2].getAdapter();
            adapter.setPageCursor(pageCursors[MIDDLE_PAGE_INDEX], inPageIdx);
            if (nextAnim)
            {
                pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
                pageFlipper.showNext();
            }
            else
            {
                pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                pageFlipper.showPrevious();
            }
        }
        else
        {
            // A supplied cursor replaces the whole window, so both neighbours are closed as well.
            if (cursor != null) // 查询全新页面集合
            {
                // 新游标作为中间游标，释放两侧的游标
                if (pageCursors[MIDDLE_PAGE_INDEX] != null)
                {
                    pageCursors[MIDDLE_PAGE_INDEX].close();
                }
                pageCursors[MIDDLE_PAGE_INDEX] = cursor;
                if (pageCursors[0] != null)
                {
                    pageCursors[0].close();
                    pageCursors[0] = null;
                }
                if (pageCursors[2] != null)
                {
                    pageCursors[2].close();
                    pageCursors[2] = null;
                }
            }
            else // 使用已存在的游标
            {
                // A cache hit from showPage: the window shifts one group towards the cursor that
                // is already loaded.
                if (cursorGroup != newGroup) // 循环利用游标数组
                {
                    int recyclePos;
                    int spareRec;
                    // Example: going from group 1 to group 2 with a cached next cursor closes the
                    // group-0 cursor in slot 0, moves group 1 into slot 0 and group 2 into the
                    // middle, and empties slot 2.
                    if (cursorGroup < newGroup)
                    {
                        recyclePos = 0;
                        spareRec = 2;
                    }
                    else
                    {
                        recyclePos = 2;
                        spareRec = 0;
                    }
                    if (pageCursors[recyclePos] != null)
                    {
                        pageCursors[recyclePos].close();
                    }
                    pageCursors[recyclePos] = pageCursors[MIDDLE_PAGE_INDEX];
                    pageCursors[MIDDLE_PAGE_INDEX] = pageCursors[spareRec];
                    pageCursors[spareRec] = null;
                }
            }
            // With no animation the list already on screen is rebound directly.
            SearchResultPageAdapter adapter = (SearchResultPageAdapter) resultLists[displayedIdx].getAdapter();
            adapter.setPageCursor(pageCursors[MIDDLE_PAGE_INDEX], inPageIdx);
        }
        // Each newly shown page starts scrolled to its first row.
        resultLists[pageFlipper.getDisplayedChild()].setSelection(0);
        // cursorGroup and currentPage change only after the window has been rotated, because the
        // rotation compares against their old values.
        cursorGroup = newGroup;
        currentPage = page;
        updateFooterState();
        // Releases the guard set in showPage. This must run for every request, or paging stays
        // blocked.
        pageLoading = false;
    }
    
    /**
     * 处理翻页事件，显示指定页面的内容。
     *
     * @param page - 新页面索引号
     */
    final void showPage(int page, boolean clearCache, boolean animate)
    {
        Log.v(TAG, String.format("showPage(%d, %s, %s)", page, Boolean.toString(clearCache), Boolean.toString(animate)));
        // Requests that arrive during a load or a flip animation are dropped, not queued.
        if (pageLoading || pageFlipper.isFlipping())
        {
            return;
        }
        pageLoading = true;
        int newCursorGroup = page / PAGES_PER_GROUP;
        // A load runs when a reset is asked for, or when the target group differs from the current
        // one and is not the cached neighbour on that side. Example: with group 3 in the middle
        // and slot 0 filled, page 14 (group 2) reuses the cache, while page 9 (group 1) is two
        // groups away and loads.
        if (clearCache || (cursorGroup != newCursorGroup
                && !((cursorGroup == newCursorGroup + 1 && pageCursors[0] != null)
                || (cursorGroup == newCursorGroup - 1 && pageCursors[PAGES_CAPACITY - 1] != null))))
        {
            // The dialog opened by initViews is reused if it is still showing.
            if (progressDialog == null)
            {
                progressDialog = showProgress(R.string.search_processing);
            }
            // The load runs off the main thread; the page is drawn by a later updatePages call.
            new Thread(new SearchPageLoadTask(this, newCursorGroup, clearCache, page, animate)).start();
        }
        else
        {
            // The target is in the same group or in a cached neighbour, so the update runs right
            // away on this thread.
            updatePages(page, null, false, animate);
        }
    }
    
    /**
     * which is the index chosen in the long-press menu; only index 0 (delete) opens a dialog.
     */
    final void showActionDialog(int which)
    {
        switch (which)
        {
        case 0: // 删除记录
        {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.g_dlg_title_confirm);
            builder.setMessage(R.string.dlg_delete_item_warning).setPositiveButton(R.string.g_btn_confirm, this)
                    .setNegativeButton(null);
            builder.create().show();
            
            // Tells onItemSelected what the positive button confirms.
            pendingAction = SearchResultDialogState.CONFIRM_DEL_REC;
            break;
        }
        default:
            break;
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a load or export is running.
     */
    private ProgressDialog showProgress(int messageId) {
        ProgressDialog newDialog = new ProgressDialog(this, R.style.VeldaVioStyle_Dialog_Picker);
        newDialog.setMessage(getText(messageId));
        newDialog.setCancelable(false);
        newDialog.show();
        return newDialog;
    }

    /**
     * 初始化标题栏。
     */
    private void initActionBar()
    {
        ActionBarView bar = (ActionBarView) findViewById(R.id.actionbar);
        bar.setBackButton(true, this);
        actionBar = bar;
    }
    
    /**
     * 初始化底部工具栏。
     */
    private void initFooter()
    {
        FooterBarView bar = (FooterBarView) findViewById(R.id.footer);
        // Item indices 0 to 4 match the cases in onFooterItemClick and the setItemEnabled calls in
        // updateFooterState.
        bar.addItem(0, getText(R.string.search_sum), getResources().getDrawable(R.drawable.search_sum_icon));
        bar.addItem(1, getText(R.string.export_csv), getResources().getDrawable(R.drawable.search_csv_icon));
        bar.addItem(2, getText(R.string.search_goto_page), getResources().getDrawable(R.drawable.search_goto_icon));
        bar.addItem(3, getText(R.string.btn_prev), getResources().getDrawable(R.drawable.search_prev_icon));
        bar.addItem(4, getText(R.string.btn_next), getResources().getDrawable(R.drawable.search_next_icon));
        bar.buildItems();
        bar.setOnFooterItemClick(this);
        ColorStateList cl = getResources().getColorStateList(R.color.tag_text_color);
        // 5 is the number of items added above.
        for (int i = 0; i < 5; ++i)
        {
            bar.setItemTextColor(i, cl);
        }

        footerBar = bar;
    }
    
    /**
     * 初始化列表和文本等控件，并开始加载查询结果。
     */
    private void initViews()
    {
        resultCountView = (TextView) findViewById(R.id.tv_result_count);
        resultLists[0] = (ListView) findViewById(R.id.lv_result_list0);
        resultLists[1] = (ListView) findViewById(R.id.lv_result_list1);
        for (ListView list : resultLists)
        {
            list.setOnItemClickListener(this);
            list.setOnItemLongClickListener(this);
            // Each list gets its own adapter, so each can hold a different page of a cursor at the
            // same time.
            list.setAdapter(new SearchResultPageAdapter(this, this));
            list.setOnTouchListener(new SearchResultTouchListener(this));
        }
        pageFlipper = (ViewFlipper) findViewById(R.id.vf_pages);// 获取页面滑动控件
        // Child 0 is shown first; updatePages tracks which child is current through
        // getDisplayedChild.
        pageFlipper.setDisplayedChild(0);

        gestureDetector = new GestureDetector(this, gestureListener);
        
        // Kept in the field so that showPage and startExport do not open a second dialog during
        // this load.
        progressDialog = showProgress(R.string.search_processing);
        // The load runs on its own thread so the query does not block the main thread.
        new Thread(new SearchResultLoadTask(this)).start();
    }
    
    /**
     * 更新记录总数文本。
     */
    final void updateResultCount()
    {
        String countExpr = String.format(getString(R.string.result_records_count),
                totalItems);
        resultCountView.setText(countExpr);
    }
    
    /**
     * 显示总金额对话框。
     */
    private void showSumDialog()
    {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        LinearLayout sumView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_sum_info_dlg,
                null);
        TextView summary = (TextView) sumView.findViewById(R.id.tv_exp_sum);
        summary.setText(formatSums(expenseSums));
        summary = (TextView) sumView.findViewById(R.id.tv_inc_sum);
        summary.setText(formatSums(incomeSums));

        builder.setView(sumView);
        builder.setPositiveButton(null);
        builder.create().show();
    }
    
    /**
     * 显示跳转页面对话框。
     */
    private void showGotoDialog()
    {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        LinearLayout gotoPageView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goto_page_dlg,
                null);
        final EditText pageEdit = (EditText) gotoPageView.findViewById(R.id.edt_page_num);
        builder.setView(gotoPageView);
        builder.setNegativeButton(null);
        // The listener gets the edit field so it can read the typed page number when the button is
        // pressed.
        builder.setPositiveButton(R.string.btn_goto, new SearchGoToPageListener(this, pageEdit));
        builder.create().show();
    }

    /**
     * 显示导出CSV文件选项的对话框。
     */
    private void showExportDialog()
    {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.export_search_result);
        builder.setMessage(R.string.export_csv_file_msg).setPositiveButton(R.string.g_btn_confirm, this)
                .setNegativeButton(null);
        builder.create().show();
        // Set after the dialog is shown; onItemSelected reads it when the positive button is
        // pressed.
        pendingAction = SearchResultDialogState.CONFIRM_EXPORT_CSV;
    }
    
    /**
     * 格式化总金额字符串。
     *
     * @param sums - 各账户的总金额，键为账户ID
     *
     * @return 按账户币种汇总并格式化后的字符串
     */
    private String formatSums(Map /*<Integer, Long>*/ sums)
    {
        SystemEngine engine = SystemEngine.getInstance(this);
        Map<String, Long> typedSums = new HashMap<String, Long>();
        int iAccId;
        // Keys are Integer account ids and values are Long sums.
        Iterator<Integer> idIter = sums.keySet().iterator();
        while (idIter.hasNext())
        {
            iAccId = idIter.next();
            long curSum = ((Long) sums.get(iAccId)).longValue();
            // Sums are combined by account name. Example: two accounts both named A holding 100
            // and 50 give one line "A: " followed by the formatted 150.
            String strType = engine.getAccount(iAccId).account.name;
            Long prevSum = typedSums.get(strType);
            if (prevSum == null)
            {
                typedSums.put(strType, Long.valueOf(curSum));
            }
            else
            {
                typedSums.put(strType, Long.valueOf(curSum + prevSum.longValue()));
            }
        }
        // Names are sorted so the lines always come out in the same order.
        ArrayList<String> typeList = new ArrayList<String>(typedSums.keySet());
        Collections.sort(typeList);
        
        // Stays null when sums is empty; otherwise the lines are joined with newlines.
        String strSums = null;
        for (String type : typeList)
        {
            String sumString = String.format("%s: %s", type,
                    AmountFormat.formatAmount(typedSums.get(type).longValue()));
            if (strSums == null)
            {
                strSums = sumString;
            }
            else
            {
                strSums += "\n" + sumString;
            }
        }
        return strSums;
    }
    
    /**
     * 删除列表的1个条目
     */
    private void removeOneItem()
    {
        totalItems--;
        // Clamped so the count never goes negative.
        if (totalItems < 0)
        {
            totalItems = 0;
            Log.e(TAG, "removeOneItem() find mTotalItems < 0");
        }
        updateResultCount();
        int oldPage = currentPage;
        int oldPageCount = pageCount;
        // Rounds up. Example: 41 rows fall to 40, which gives (40 + 19) / 20 = 2 pages instead of
        // 3.
        pageCount = (totalItems + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT;
        
        /* 如果当前是最后一页且所有记录都被删除了，切换到最后一个可用的页面，
         * 待重新加载
         */
        if (pageCount < oldPageCount && currentPage == oldPageCount - 1)
        {
            // If the last page has emptied, the new last page is shown, or page 0 when no rows
            // remain; in the example above, page 2 becomes page 1.
            oldPage = pageCount > 0 ? (pageCount - 1) : 0;
        }
        // A reset reload is needed because every later row has moved up by one.
        showPage(oldPage, true, false);
    }
    
    /**
     * 刷新底部工具栏按钮等状态。
     */
    private void updateFooterState()
    {
        // Example: page index 2 of 5 shows "3/5"; with no pages it shows "0/0".
        actionBar.setTitle(Integer.toString(pageCount > 0 ? currentPage + 1 : 0)
                + "/" + Integer.toString(pageCount));
        // Prev and Next are disabled at the ends; showPage itself does not check bounds.
        footerBar.setItemEnabled(3, currentPage > 0);
        footerBar.setItemEnabled(4, currentPage < (pageCount - 1));
        footerBar.setItemEnabled(2, pageCount > 1);
        footerBar.setItemEnabled(0, expenseSums.size() > 0 || incomeSums.size() > 0);
        footerBar.setItemEnabled(1, totalItems > 0);
    }
    
    /**
     * 启动查询结果导出CSV文件的线程。
     */
    private void startExport()
    {
        if (progressDialog == null)
        {
            progressDialog = showProgress(R.string.export_csv_processing);
        }
        new Thread(new SearchExportTask(this)).start();
    }

    //============================================================
    // Static methods
    //============================================================
    
    static MotionEvent obtainCancelEvent()
    {
        // Down time and event time are both set to now, with x and y at 0 and no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL,
                0, 0, /* ignore x, y */0);
    }

    @Override
    public void onBack()
    {
        finish();
    }
    
    @Override
    public void onFooterItemClick(View v, int index)
    {
        switch (index)
        {
        case 0: // 统计金额
            showSumDialog();
            break;
        case 1: // 导出CSV
            showExportDialog();
            break;
        case 2: // 跳转页面
            showGotoDialog();
            break;
        case 3: // 上一页
            // Bounds are kept only by the enabled state that updateFooterState sets.
            showPage(currentPage - 1, false, true);
            break;
        case 4: // 下一页
            showPage(currentPage + 1, false, true);
            break;
        default:
            break;
        }
    }
    
    /**
     * 处理确认对话框的按钮点击。
     */
    @Override
    public void onItemSelected(ChoiceDialog dialog, int choice)
    {
        if (choice == DialogInterface.BUTTON_POSITIVE) // 确认对话框
        {
            switch (pendingAction)
            {
            case CONFIRM_DEL_REC: // delete the selected record
                SystemEngine engine = SystemEngine.getInstance(this);
                // The row is removed from the list only when the engine call returns true;
                // otherwise a database error is shown.
                if (engine.applyRecord(selectedRecord.type, selectedRecord.id))
                {
                    removeOneItem();
                }
                else
                {
                    Toast.makeText(this, R.string.g_err_database,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case CONFIRM_EXPORT_CSV: // Export search result to CSV file
                startExport();
                break;
            default:
                break;
            }
            // The dialog is closed here only after the positive button has been handled.
            dialog.close();
        }
        
        // 无论是否是确认对话框，操作结束，将状态设为空闲
        pendingAction = SearchResultDialogState.NONE;
    }

    /**
     * 仅支持在修改记录后更新查询结果刷新。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the startActivityForResult call in onItemClick.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            DataBaseHelper db = DataBaseHelper.getInstance(this);
            // If the record still exists for searchCondition, the current page is reloaded in
            // place to show its new contents; otherwise it is treated as removed.
            if (db.recordExists(searchCondition, selectedRecord.type, selectedRecord.id))
            {
                showPage(currentPage, true, false);
            }
            else
            {
                removeOneItem();
            }
            Log.d(TAG, "onActivityResult(): Record changed, update result list.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_result);

        initActionBar();

        initFooter();
        
        initViews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes every cached cursor once the activity is destroyed.
        for (Cursor cur : pageCursors)
        {
            if (cur != null)
            {
                cur.close();
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        selectRecord(position);
        RecordEditMode editMode = RecordEditMode.EDIT_REC;
        
        Intent intent = new Intent();
        intent.setClass(this, RecordControllerActivity.class);
        // Expense, income and transfer map to target-id 0, 1 and 2; any other type adds no
        // target-id.
        switch (selectedRecord.type)
        {
        case REC_EXPENSE:
            intent.putExtra("target-id", 0);
            break;
        case REC_INCOME:
            intent.putExtra("target-id", 1);
            break;
        case REC_TRANSFER:
            intent.putExtra("target-id", 2);
            break;
        default:
            break;
        }
        intent.putExtra("com.veldavio.record_id", selectedRecord.id);
        intent.putExtra("open-mode", editMode);
        startActivityForResult(intent, 1);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // Set before the menu opens.
        longClickPending = true;
        
        selectRecord(position);
        
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setItems(R.array.search_result_longclick_actions,
                new SearchResultChoiceListener(this));
        builder.setOnDismissListener(new SearchResultDismissListener(this));
        builder.setNegativeButton(null);
        builder.create().show();
        
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
}
