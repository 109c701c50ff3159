/*
 * Hosts four main tabs (wallet, statistics, templates, toolbox) under an action bar whose title
 * and two icon buttons follow the shown tab. Tab changes go through showFragment, which lets the
 * base class swap fragments and then asks the current MenuFragment for its icons. onDismiss and
 * refresh run that fragment's menu items 0 and 1, but only when it has an icon for that slot. On
 * creation it enables the app lock, builds the tabs, checks for updates at most once a day and
 * posts a delayed task; on destroy it requests the lock before disabling it.
 */
package com.veldavio.activities;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.MyApplication;
import com.veldavio.icons.KeyValueStore;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.DismissListener;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.OnFooterItemClickListener;
import com.veldavio.widget.Refreshable;
import com.umeng.update.UmengUpdateAgent;

public class AppMainActivity extends BaseFragmentActivity
        implements KeyValueStore, DismissListener, Refreshable,
        OnFooterItemClickListener {
    private ActionBarView actionBar;
    private FooterBarView footerBar;
    private ImageView settingButton;
    private ImageView searchButton;
    /**
     * Created with the activity on the main thread, so posted tasks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Zero puts the first back press outside the two-second window, so it always shows the toast.
     */
    private long lastBackPressTime = 0;

    private void updateTitleAndIcons(int index) {
        CharSequence title = null;

        // Indexes 0 to 3 match those in createFragment; any other index clears the title.
        switch (index) {
            case 0:
                title = getText(R.string.app_name);
                break;
            case 1:
                title = getText(R.string.statistics);
                break;
            case 2:
                title = getText(R.string.template_title);
                break;
            case 3:
                title = getText(R.string.toolbox);
                break;
            default:
                title = null;
                break;
        }
        actionBar.setTitle(title);
        MenuFragment fragment = (MenuFragment) getCurrentFragment();
        // A value of -1 means the fragment has no icon for that slot; the button becomes invisible
        // rather than gone, so it keeps its place in the bar.
        int leftIcon = fragment.getIconRes(0);
        if (leftIcon != -1) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setImageResource(leftIcon);
        } else {
            settingButton.setVisibility(View.INVISIBLE);
        }
        int rightIcon = fragment.getIconRes(1);
        if (rightIcon != -1) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setImageResource(rightIcon);
        } else {
            searchButton.setVisibility(View.INVISIBLE);
        }

    }

    private void setupTabs() {
        // ai holds 0, 2, 1, 3, the same order in which initFooterBar adds its items; the tag array
        // stays in index order, 0 main, 1 statistics, 2 template, 3 toolbox, as in createFragment.
        int[] ai = new int[4];
        ai[1] = 2;
        ai[2] = 1;
        ai[3] = 3;
        initFragments(ai, new String[]{
                "frag_main", "frag_stat", "frag_temp", "frag_tool"
        });
        initActionBar();
        initFooterBar();
        // Tab 0 starts selected and shown, so the first title and icons come from the main
        // fragment.
        footerBar.getItemView(0).setSelected(true);
        showFragment(0);
    }

    private void scheduleUpdateCheck() {
        handler.postDelayed(new MainRefreshTask(this), 1000L);
    }

    private void checkUpdate() {
        SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
        long lastCheck = prefs.getLong("appmain_last_check_update_time", 0L);
        long now = System.currentTimeMillis();
        long elapsed = now - lastCheck;

        // 86400000 ms is 24 hours. A stored time of 10:00 and now at 09:00 the next day gives 23
        // hours and no check; a negative gap, from a clock set back, also triggers a check and
        // resets the stored time.
        if (elapsed > 86400000L || elapsed < 0L) {
            SharedPreferences.Editor editor = prefs.edit();
            // The time is saved before the check starts, so a failed check still waits a full day
            // for the next one.
            editor.putLong("appmain_last_check_update_time", now);
            editor.commit();
            UmengUpdateAgent.setDeltaUpdate(false);
            UmengUpdateAgent.update(this);
        }
    }

    private void initActionBar() {
        ActionBarView bar = (ActionBarView) findViewById(R.id.actionbar);
        settingButton = new ImageView(this);
        settingButton.setImageResource(R.drawable.setting_icon);
        bar.setLeftWidget(settingButton);
        bar.setOnLeftWidgetItemClickListener(this);
        searchButton = new ImageView(this);
        searchButton.setImageResource(R.drawable.search_icon);
        bar.setRightWidget(searchButton);
        bar.setOnRightWidgetItemClickListener(this);
        actionBar = bar;
    }

    private void initFooterBar() {
        FooterBarView footer = (FooterBarView) findViewById(R.id.footer);
        footer.addItem(0, getText(R.string.tab_title_wallet), getResources().getDrawable(R.drawable.tab_wallet));
        footer.addItem(2, getText(R.string.template_title), getResources().getDrawable(R.drawable.tab_template));
        footer.addItem(1, getText(R.string.statistics), getResources().getDrawable(R.drawable.tab_statistic));
        footer.addItem(3, getText(R.string.toolbox), getResources().getDrawable(R.drawable.tab_toolbox));
        footer.buildItems();
        footer.setOnFooterItemClick(this);
        footer.setSelectedMode(true);
        ColorStateList textColor = getResources().getColorStateList(R.color.tag_text_color);
        footer.setItemTextColor(0, textColor);
        footer.setItemTextColor(2, textColor);
        footer.setItemTextColor(1, textColor);
        footer.setItemTextColor(3, textColor);
        footerBar = footer;
    }

    @Override
    public Object getValue(String key) {
        // Only the quick-add key has a value, always false; every other key yields null.
        if ("ctrl-cfg-template-quickadd".equals(key)) {
            return Boolean.valueOf(false);
        } else {
            return null;
        }

    }

    @Override
    public void onDismiss() {
        MenuFragment fragment = (MenuFragment) getCurrentFragment();
        // Menu item 0 runs only while the current fragment shows a left icon, so a hidden button
        // has no action.
        if (fragment.getIconRes(0) != -1) {
            fragment.onMenuItemSelected(0);
        }
    }

    @Override
    protected void showFragment(int index) {
        super.showFragment(index);
        updateTitleAndIcons(index);
    }

    @Override
    public void onFooterItemClick(View view, int index) {
        showFragment(index);
    }

    @Override
    protected MenuFragment createFragment(int index) {
        MenuFragment fragment = null;

        // Indexes outside 0 to 3 give null.
        switch (index) {
            case 0:
                fragment = new MainFragment();
                break;
            case 1:
                fragment = new StatisticsFragment();
                break;
            case 2:
                fragment = new TemplateFragment();
                break;
            case 3:
                fragment = new ToolBoxFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public void refresh() {
        MenuFragment fragment = (MenuFragment) getCurrentFragment();
        // Same rule as onDismiss, for the right slot and menu item 1.
        if (fragment.getIconRes(1) != -1) {
            fragment.onMenuItemSelected(1);
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms leave: a press at 0 shows the toast and one at 1500 ms goes
        // on to super, while one at 2500 ms shows the toast again and restarts the window.
        if (now - lastBackPressTime > 2000L) {
            lastBackPressTime = now;
            Toast.makeText(this, R.string.press_back_again, 2000).show();
            return;
        } else {
            super.onBackPressed();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((MyApplication) getApplication()).setLockEnabled(true);
        setContentView(R.layout.app_main);
        setupTabs();
        // checkUpdate may start a check at once; the task posted next follows one second later.
        checkUpdate();
        scheduleUpdateCheck();
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).requestLock(true);
        ((MyApplication) getApplication()).setLockEnabled(false);
        super.onDestroy();
    }
}
