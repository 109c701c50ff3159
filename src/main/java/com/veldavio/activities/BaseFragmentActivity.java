/*
 * Base for tabbed screens that keep one fragment per tab id in a single container and show one at
 * a time. initFragments must run first. It maps tab ids to tags and drops any fragments with those
 * tags left from an earlier instance. showFragment then creates fragments lazily, hides the others
 * and reports page leave and enter to analytics. On resume it reports the current page again after
 * a pause and opens the password screen when the app lock is active.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.util.Log;

import com.veldavio.R;
import com.veldavio.data.MyApplication;
import com.veldavio.icons.AnalyticsWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;

public abstract class BaseFragmentActivity extends Activity {

    /**
     * Asking for the tab already shown does nothing, so no analytics event is sent twice.
     */
    protected void showFragment(int tabId) {
        if (currentId == tabId)
            return;

        // Switching between fragments
        String newTag = (String)tags.get(tabId);
        // A tab id never passed to initFragments has no tag and is ignored, with an error logged.
        if (newTag == null) {
            Log.e("VeldaVioTag/BaseFragActivity", "showFragment, id is invalid");
            return;
        }

        FragmentTransaction trans = fragmentManager.beginTransaction();

        // Every fragment made so far is hidden, including the one about to be shown; the show
        // below undoes that.
        for (Iterator it = fragments.keySet().iterator(); it.hasNext(); ) {
            Fragment frag = (Fragment)fragments.get(it.next());
            trans.hide(frag);
        }

        Fragment fragment = (Fragment)fragments.get(tabId);
        // A fragment is created and added only the first time its tab is shown, then reused.
        if (fragment == null) {
            fragment = createFragment(tabId);
            fragments.put(tabId, fragment);
            trans.add(R.id.frag_container, fragment, newTag);
        }

        trans.show(fragment);
        trans.commit();

        // currentId starts at -1, so the first showFragment sends no page-leave event.
        if (currentId >= 0) {
            AnalyticsWrapper.pageLeave(fragments.get(currentId));
        }
        currentId = tabId;
        AnalyticsWrapper.pageEnter(fragments.get(currentId));
    }

    protected abstract Fragment createFragment(int tabId);

    /**
     * tags must hold at least as many entries as tabIds, matched by index, or the loop throws.
     */
    protected void initFragments(int[] tabIds, String[] tags) {
        fragments = new HashMap();
        this.tags = new HashMap();
        for (int i = 0; i < tabIds.length; ++i) {
            this.tags.put(tabIds[i], tags[i]);
        }
        fragmentManager = getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Fragments that the framework brought back under these tags are removed. showFragment
        // then builds fresh ones that it tracks in its own map.
        for (String tag : tags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null)
                trans.remove(fragment);
        }
        trans.commit();
    }

    protected Fragment getCurrentFragment() {
        return (Fragment) fragments.get(currentId);
    }

    protected int getCurrentIndex() {
        return currentId;
    }

    public boolean shouldCheckPassword() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag lets onResume tell a return from pause apart from the first resume, when
        // showFragment reports the page itself.
        paused = true;
        if (currentId >= 0) {
            AnalyticsWrapper.pageLeave(fragments.get(currentId));
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            AnalyticsWrapper.pageEnter(fragments.get(currentId));
        }
        MobclickAgent.onResume(this);
        // A subclass that returns false from shouldCheckPassword skips the lock screen.
        if (shouldCheckPassword()) {
            if (((MyApplication)getApplication()).isLockActive()) {
                startActivity(new Intent(this, PasswordActivity.class));
            }
        }
    }

    private HashMap fragments = null;
    private HashMap tags = null;
    private FragmentManager fragmentManager;
    private int currentId = -1;
    private boolean paused = false;
}
