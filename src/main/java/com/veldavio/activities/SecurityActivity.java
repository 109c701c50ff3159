/*
 * Edits the app-lock settings: an on/off switch, a password obtained from PasswordActivity, and a
 * level index. The values start from the application's lock config, where a non-null session means
 * the lock is on. They are held in fields while the user edits and are written back only by the
 * action-bar save button. Saving with the switch off stores a null session. Back closes the screen
 * without saving.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AppSession;
import com.veldavio.data.MyApplication;
import com.veldavio.data.SecurityLevel;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

/**
 * 应用锁设置Activity，允许用户设置应用锁的保护密码和安全级别。
 */
public class SecurityActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, BackPressListener, RightWidgetItemClickListener,
        View.OnClickListener
{
    /**
     * Matched in onActivityResult to pick out the password screen's result.
     */
    private static final int REQ_COD_GET_PASSWORD = 5;
    
    /** 应用锁保护密码 */
    private String password = null;
    
    /**
     * 应用锁安全级别，低/高，0/1
     */
    int securityLevel;
    
    private Switch passwordSwitch;
    private TextView securityLevelView;
    private TextView securityLevelInfoView;
    private View securityContainer;
    private TextView passwordView;
    
    /**
     * 显示或隐藏应用锁设置项。
     *
     * @param visible - 是否显示
     */
    private void setSecurityVisible(boolean visible)
    {
        // GONE also removes the settings' space from the layout.
        securityContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    private void initActionBar() {
        ActionBarView bar = (ActionBarView) findViewById(R.id.actionbar);
        bar.setTitle(getText(R.string.security_activity_title));
        bar.setBackButton(true, this);

        // The inflated text button acts as the save action; its clicks reach
        // onRightWidgetItemClick.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_text_button, null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(R.string.g_btn_save);
        bar.setRightWidget(view);
        bar.setOnRightWidgetItemClickListener(this);
    }

    private void initViews() {
        securityContainer = findViewById(R.id.security_container);
        passwordSwitch = (Switch) findViewById(R.id.switch_enable_passwd);
        securityLevelView = (TextView) findViewById(R.id.tv_security_level);
        securityLevelInfoView = (TextView) findViewById(R.id.tv_security_level_info);
        passwordView = (TextView) findViewById(R.id.tv_passwd);

        findViewById(R.id.ll_set_password).setOnClickListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.ll_security_level).setOnClickListener(
                new SecurityLockClickListener(this));

        // 从应用中读取应用锁配置
        securityLevel = 0;
        boolean isLockEnabled = false;
        // A null session means the lock is off, so the password stays null and the level stays 0.
        AppSession session = ((MyApplication) getApplication()).getLockConfig();
        if (session != null) {
            isLockEnabled = true;
            password = session.password;
            // Stored by ordinal, so SecurityLevel.values() and R.array.security_levels must list
            // levels in the same order.
            securityLevel = session.level.ordinal();
        }

        passwordView.setText(isLockEnabled ? R.string.passwd_title_change :
                    R.string.passwd_title_set);
        passwordSwitch.setChecked(isLockEnabled);
        setSecurityVisible(isLockEnabled);
        refreshSecurityLevel();
    }
    
    /**
     * 选择安全级别。
     */
    final void showLevelDialog()
    {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        SecurityChoiceListener listener = new SecurityChoiceListener(this);
        // The current level is preselected in the list.
        builder.setSingleChoiceItems(R.array.security_levels, securityLevel, listener);
        builder.setTitle(R.string.security_level_title);
        builder.setNegativeButton(null);
        builder.create().show();
    }
    
    /**
     * 刷新应用锁级别描述信息。
     */
    final void refreshSecurityLevel()
    {
        int infoRes = securityLevel == 0 ? R.string.security_level_low :
            R.string.security_level_high;
        securityLevelInfoView.setText(infoRes);
        // securityLevel must be a valid index into the string array.
        securityLevelView.setText(getResources().getStringArray(R.array.security_levels)[securityLevel]);
    }
    
    @Override
    public void onBack()
    {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQ_COD_GET_PASSWORD) {
            // The returned password is kept only in this field until save is pressed.
            password = data.getStringExtra("ret-password");
            passwordView.setText(R.string.passwd_title_change);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Hiding the settings keeps the password and level, so turning the switch back on restores
        // them.
        setSecurityVisible(isChecked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_set_password) {
            Intent intent = new Intent();
            intent.setClass(this, PasswordActivity.class);
            // Opens the password screen in setting mode so that it returns a new password.
            intent.putExtra("setting-mode", true);
            startActivityForResult(intent, REQ_COD_GET_PASSWORD);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.security);

        initActionBar();

        initViews();
    }

    @Override
    public void onRightWidgetItemClick(View v)
    {
        // Stays null when the switch is off, which turns the lock off when saved.
        AppSession session = null;
        if (passwordSwitch.isChecked()) {
            // An empty password blocks saving, and the screen stays open.
            if (password == null || password.length() == 0) {
                Toast.makeText(this, R.string.err_empty_passwd,
                    Toast.LENGTH_SHORT).show();
                return;
            }
            session = new AppSession();
            session.password = password;
            session.level = SecurityLevel.values()[securityLevel];
        }
        ((MyApplication) getApplication()).saveLockConfig(session);
        finish();
    }
}
