/*
 * Shows the installed version name after a fixed label and offers a manual update check from an
 * icon on the action bar. The check runs through the update agent with delta updates turned off,
 * and this activity is that agent's listener only between onCreate and onDestroy; status 1 and 3
 * each show a toast, and other statuses are only logged.
 */
package com.veldavio.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.Refreshable;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * "关于"Activity。
 *
 */
public class AboutActivity extends BaseActivity implements BackPressListener, Refreshable,
        UmengUpdateListener {
    private void showVersion() {
        String label = getString(R.string.veldavio_version);
        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the label is shown without a version.
            label = label + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VeldaVioTag/AboutActivity", "read version failed");
        }
        ((TextView) findViewById(R.id.version)).setText(label);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void refresh() {
        // Delta updates are turned off before each forced check, so every check this screen starts
        // runs with that setting.
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about);
        ActionBarView bar = (ActionBarView) findViewById(R.id.actionbar);
        bar.setTitle(getText(R.string.about_activity_title));
        bar.setBackButton(true, this);
        ImageView updateButton = new ImageView(this);
        updateButton.setImageResource(R.drawable.update_icon);
        bar.setRightWidget(updateButton);
        bar.setOnRightWidgetItemClickListener(this);
        showVersion();
        // This activity receives the update results in onUpdateReturned until onDestroy.
        UmengUpdateAgent.setUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops later agent callbacks from reaching a destroyed activity.
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    public void onUpdateReturned(int statusCode, UpdateResponse response) {
        Log.d("VeldaVioTag/AboutActivity", "onUpdateReturned statusCode=" + statusCode);
        switch (statusCode) {
            // Status 1 shows the no-update toast and 3 the timeout toast; every other code only
            // reaches the log line above.
            case 1:
                Toast.makeText(this, R.string.update_none, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, R.string.update_timeout, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
