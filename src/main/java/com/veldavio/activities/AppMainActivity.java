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

/**
 * Main screen with four tabs, each a MenuFragment. The left and right action bar buttons stand for
 * the current fragment's menu items 0 and 1.
 */
public class AppMainActivity extends BaseFragmentActivity
        implements KeyValueStore, DismissListener, Refreshable,
        OnFooterItemClickListener {
    private ActionBarView actionBar;
    private FooterBarView footerBar;
    private ImageView settingButton;
    private ImageView searchButton;
    private Handler handler = new Handler();
    private long lastBackPressTime = 0;

    /**
     * Tabs 0 to 3 have titles, and any other index clears the title. A button is made INVISIBLE,
     * keeping its space, when the fragment returns -1 for that slot.
     */
    private void updateTitleAndIcons(int index) {
        CharSequence charsequence = null;

        switch (index) {
            case 0:
                charsequence = getText(R.string.app_name);
                break;
            case 1:
                charsequence = getText(R.string.statistics);
                break;
            case 2:
                charsequence = getText(R.string.template_title);
                break;
            case 3:
                charsequence = getText(R.string.toolbox);
                break;
            default:
                charsequence = null;
                break;
        }
        actionBar.setTitle(charsequence);
        MenuFragment menufragment = (MenuFragment) getCurrentFragment();
        int k = menufragment.getIconRes(0);
        if (k != -1) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setImageResource(k);
        } else {
            settingButton.setVisibility(View.INVISIBLE);
        }
        int l = menufragment.getIconRes(1);
        if (l != -1) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setImageResource(l);
        } else {
            searchButton.setVisibility(View.INVISIBLE);
        }

    }

    private void setupTabs() {
        // The array reads {0, 2, 1, 3}, the same order the footer items are added: wallet,
        // template, statistics, toolbox.
        int[] ai = new int[4];
        ai[1] = 2;
        ai[2] = 1;
        ai[3] = 3;
        initFragments(ai, new String[]{
                "frag_main", "frag_stat", "frag_temp", "frag_tool"
        });
        initActionBar();
        initFooterBar();
        // Tab 0 is selected and shown at start.
        footerBar.getItemView(0).setSelected(true);
        showFragment(0);
    }

    private void scheduleUpdateCheck() {
        // Posts MainRefreshTask to run 1000 ms after creation.
        handler.postDelayed(new MainRefreshTask(this), 1000L);
    }

    private void checkUpdate() {
        SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
        long lastCheck = prefs.getLong("appmain_last_check_update_time", 0L);
        long now = System.currentTimeMillis();
        long elapsed = now - lastCheck;

        // Checks at most once per 86 400 000 ms (24 hours). A negative gap means the clock went
        // back, so it checks then too. The time is saved before the check starts, so a failed
        // check still waits a full day.
        if (elapsed > 86400000L || elapsed < 0L) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("appmain_last_check_update_time", now);
            editor.commit();
            UmengUpdateAgent.setDeltaUpdate(false);
            UmengUpdateAgent.update(this);
        }
    }

    private void initActionBar() {
        ActionBarView actionbarview = (ActionBarView) findViewById(R.id.actionbar);
        settingButton = new ImageView(this);
        settingButton.setImageResource(R.drawable.setting_icon);
        actionbarview.setLeftWidget(settingButton);
        actionbarview.setOnLeftWidgetItemClickListener(this);
        searchButton = new ImageView(this);
        searchButton.setImageResource(R.drawable.search_icon);
        actionbarview.setRightWidget(searchButton);
        actionbarview.setOnRightWidgetItemClickListener(this);
        actionBar = actionbarview;
    }

    private void initFooterBar() {
        FooterBarView footerbarview = (FooterBarView) findViewById(R.id.footer);
        footerbarview.addItem(0, getText(R.string.tab_title_wallet), getResources().getDrawable(R.drawable.tab_wallet));
        footerbarview.addItem(2, getText(R.string.template_title), getResources().getDrawable(R.drawable.tab_template));
        footerbarview.addItem(1, getText(R.string.statistics), getResources().getDrawable(R.drawable.tab_statistic));
        footerbarview.addItem(3, getText(R.string.toolbox), getResources().getDrawable(R.drawable.tab_toolbox));
        footerbarview.buildItems();
        footerbarview.setOnFooterItemClick(this);
        footerbarview.setSelectedMode(true);
        ColorStateList colorstatelist = getResources().getColorStateList(R.color.tag_text_color);
        footerbarview.setItemTextColor(0, colorstatelist);
        footerbarview.setItemTextColor(2, colorstatelist);
        footerbarview.setItemTextColor(1, colorstatelist);
        footerbarview.setItemTextColor(3, colorstatelist);
        footerBar = footerbarview;
    }

    @Override
    public Object getValue(String s) {
        // Only "ctrl-cfg-template-quickadd" is answered, with false. Any other key gets null.
        if ("ctrl-cfg-template-quickadd".equals(s)) {
            return Boolean.valueOf(false);
        } else {
            return null;
        }

    }

    @Override
    public void onDismiss() {
        MenuFragment menufragment = (MenuFragment) getCurrentFragment();
        // Dismissing acts like pressing the left button, but only if the current fragment has item
        // 0.
        if (menufragment.getIconRes(0) != -1) {
            menufragment.onMenuItemSelected(0);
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
        MenuFragment menufragment = null;

        switch (index) {
            case 0:
                menufragment = new MainFragment();
                break;
            case 1:
                menufragment = new StatisticsFragment();
                break;
            case 2:
                menufragment = new TemplateFragment();
                break;
            case 3:
                menufragment = new ToolBoxFragment();
                break;
            default:
                menufragment = null;
                break;
        }

        return menufragment;
    }

    @Override
    public void refresh() {
        MenuFragment menufragment = (MenuFragment) getCurrentFragment();
        // Refresh acts like pressing the right button, but only if the current fragment has item
        // 1.
        if (menufragment.getIconRes(1) != -1) {
            menufragment.onMenuItemSelected(1);
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void onBackPressed() {
        long l = System.currentTimeMillis();
        // Exits only on a second press within 2000 ms. The first press shows a hint and starts the
        // window.
        if (l - lastBackPressTime > 2000L) {
            lastBackPressTime = l;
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
