/*
 * Edits the quick add target and the balance display setting kept by the report cache. initViews
 * reads both settings, and a dialog lets the user pick the target type. The save button writes
 * both back through setDisplayMode and closes the screen only when that call succeeds.
 */
package com.veldavio.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.DisplayCycler;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.QuickAddAction;
import com.veldavio.widget.RightWidgetItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

public class WidgetSettingActivity extends BasePasswordActivity
    implements BackPressListener, RightWidgetItemClickListener
{
    // quick add target type
    int quickAddType;
    
    // quick add target text
    private TextView quickAddTargetText;
    
    // dwm switch
    private Switch dwmSwitch;
    
    // init action bar
    private void initActionBar()
    {
        // title label
        ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setTitle(getText(R.string.widget_cfg_dlg_title));
        actionbar.setBackEnabled(true, this);
        
        // save button on the right
        View rightWidget = LayoutInflater.from(this).inflate(R.layout.actionbar_text_button, null);
        ((TextView)rightWidget.findViewById(R.id.text)).setText(R.string.g_btn_save);
        
        // set widget
        actionbar.setRightWidget(rightWidget);
        actionbar.setOnRightWidgetItemClickListener(this);
    }
    
    private void initViews()
    {
        DisplayCycler display = SystemEngine.getInstance(this).getReportCache();
        
        // The stored mode is kept as an ordinal that both indexes widget_quickadd_type and picks
        // from QuickAddAction.values(), so the array order must match that enum.
        quickAddType = display.getDisplayMode().ordinal();
        
        quickAddTargetText = (TextView) findViewById(R.id.tv_quickadd_target);
        
        // setup spinner
        findViewById(R.id.quickadd).setOnClickListener(new WidgetSettingClickListener(this));
        
        // Shows the stored target before any change.
        updateTargetText();
        
        dwmSwitch = (Switch) findViewById(R.id.switch_dwm_stat);
        
        // The switch starts from the stored balance setting.
        dwmSwitch.setChecked(display.isShowBalance());
    }
    
    // show dialog to pick the quick add type
    final void showTypeDialog()
    {
        AlertDialogBuilder adb = new AlertDialogBuilder(this);
        
        WidgetSettingDialogListener l = new WidgetSettingDialogListener(this);
        
        // The current type is pre-checked; the listener handles the user's pick.
        adb.setSingleChoiceItems(R.array.widget_quickadd_type, quickAddType, l);
        
        adb.setTitle(R.string.widget_cfg_spinner_title);
        adb.setCancelListener(null);
        
        adb.create().show();
    }
    
    // update target text
    final void updateTargetText()
    {
        String [] items = getResources().getStringArray(R.array.widget_quickadd_type);
        
        // quickAddType must be a valid index into this array.
        quickAddTargetText.setText(items[quickAddType]);
    }
    
    // on back
    @Override
    public void onBack()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.widget_setting);
        
        initActionBar();
        initViews();
    }

    @Override
    public void onRightWidgetItemClick(View view)
    {
        // The ordinal maps back to the QuickAddAction that is saved along with the switch state.
        QuickAddAction action = QuickAddAction.values()[quickAddType];
        boolean bShowBalance = dwmSwitch.isChecked();
        
        // On a false return the screen stays open with a database error, so the user can try
        // again.
        if (SystemEngine.getInstance(this).getReportCache().setDisplayMode(action, bShowBalance))
            finish();
        else
            Toast.makeText(this, R.string.g_err_database, Toast.LENGTH_LONG).show();
    }
}
