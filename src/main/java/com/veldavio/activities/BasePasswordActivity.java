/*
 * Base for single-screen activities. Each pause and resume reports page leave and enter to
 * analytics. On each resume it opens the password screen while the application's lock is active,
 * unless a subclass returns false from shouldCheckPassword.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.content.Intent;

import com.veldavio.data.MyApplication;
import com.veldavio.icons.AnalyticsWrapper;
import com.umeng.analytics.MobclickAgent;

public abstract class BasePasswordActivity extends Activity {

    public boolean shouldCheckPassword() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsWrapper.pageLeave(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsWrapper.pageEnter(this);
        MobclickAgent.onResume(this);
        if (shouldCheckPassword()) {
            if (((MyApplication)getApplication()).isLockActive()) {
                startActivity(new Intent(this, PasswordActivity.class));
            }
        }
    }

}
