/*
 * Base for screens with one fragment area under a custom action bar that has a back control and a
 * "more" icon on the right. The back action finishes the activity. A refresh is passed on to the
 * subclass's right-item handler. Subclasses supply the title, the fragments by tag and the
 * right-item action.
 */
package com.veldavio.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.ImageView;

import com.veldavio.R;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.Refreshable;

public abstract class BaseActionBarActivity extends BasePasswordActivity implements BackPressListener, Refreshable {
    @Override
    public void onBack() {
        finish();
    }

    /**
     * A refresh does the same work as a tap on the right item.
     */
    @Override
    public void refresh() {
        onRightItemClick();
    }

    protected abstract Fragment createFragment(String tag);

    protected abstract CharSequence getTitleText();

    protected abstract void onRightItemClick();

    /**
     * Needs onCreate to have run first, since the fragment manager is only set there. An existing
     * fragment in the contents area is replaced by a new one made for the tag.
     */
    protected void replaceFragment(String tag) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.contents, createFragment(tag), tag);
        trans.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_chart_base);
        // The title and back handler are set up inside onCreate. So a subclass's getTitleText runs
        // before the code that follows its own super.onCreate call, and must not depend on state
        // set there.
        setupActionBar();
        fragmentManager = getFragmentManager();
    }

    private void setupActionBar() {
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionbar);
        actionBar.setBackEnabled(true, this);
        // getTitleText is read once here; a later change to the title text is not shown unless the
        // title is set again.
        actionBar.setTitle(getTitleText());
        ImageView rightItem = new ImageView(this);
        rightItem.setImageResource(R.drawable.btn_more_icon_actionbar);
        actionBar.setRightWidget(rightItem);
        actionBar.setOnRightWidgetItemClickListener(this);
    }

    private FragmentManager fragmentManager;
}
