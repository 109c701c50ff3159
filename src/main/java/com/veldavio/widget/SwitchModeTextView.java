/*
 * A labelled on/off switch that inflates its own layout and passes the inner Switch's changes,
 * together with this view, to an OnViewCheckedListener. Callers set the title and the checked
 * state and read the state back with isOn.
 */
package com.veldavio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldavio.R;

public class SwitchModeTextView extends LinearLayout
                    implements OnCheckedChangeListener {

    private TextView titleView;
    private Switch switchView;
    
    private OnViewCheckedListener listener = null;

    public SwitchModeTextView(Context context) {
        this(context, null);
    }

    public SwitchModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.switch_mode_text_view, this);
    }
    
    public boolean isOn() {
        return switchView.isChecked();
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChange(this, isChecked);
        }
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView)findViewById(R.id.text_title);
        switchView = (Switch)findViewById(R.id.text_switch);
        // Registering here makes this view the relay between the inner Switch and the outside
        // listener.
        switchView.setOnCheckedChangeListener(this);
    }
    
    public void setChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    public void setOnCheckStateChangedListener(OnViewCheckedListener listener) {
        // Passing null removes the listener, and changes are then ignored.
        this.listener = listener;
    }
    
    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }
}
