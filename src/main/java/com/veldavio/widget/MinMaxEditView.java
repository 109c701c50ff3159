/*
 * A KindEditor row with two DigitInputBox fields for a minimum and a maximum amount. validate
 * rejects a minimum above the maximum with a toast. addToIntent writes each bound as its own extra
 * only when that box returns a value, so either bound may be left open. The remove button reports
 * this row to the registered DataCallback.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;

public class MinMaxEditView extends LinearLayout implements OnClickListener, KindEditor {
	
	private CharSequence key;
	private DigitInputBox minInput;
	private DigitInputBox maxInput;
	
	private DataCallback removeListener;
	
	public MinMaxEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public void addToIntent(Intent intent)
	{
		Long minAmount = minInput.getValue();
		if (minAmount != null) {
			intent.putExtra("com.veldavio.amount_min", minAmount);
		}
		Long maxAmount = maxInput.getValue();
		if (maxAmount != null) {
			intent.putExtra("com.veldavio.amount_max", maxAmount);
		}
	}
	
	@Override
	public void configure(EditorConfig config)
	{
		TextView title = (TextView)findViewById(R.id.kind_title);
		title.setText(key);
	}
	
	@Override
	public boolean validate()
	{
		Long minAmount = minInput.getValue();
		Long maxAmount = maxInput.getValue();
		boolean result = true;
		if ((minAmount != null) && (maxAmount != null)) {
			if (minAmount > maxAmount) {
				Toast.makeText(getContext(), R.string.err_search_amount,
						Toast.LENGTH_SHORT).show();
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public CharSequence getKey()
	{
		return key;
	}

	@Override
	public void onClick(View v) {
		// Both the id check and a non-null listener are needed before the row asks to be removed.
		if ((v.getId() == R.id.btn_remove) && (removeListener != null)) {
			removeListener.accept(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
        minInput = (DigitInputBox)findViewById(R.id.dib_min_amount);
        maxInput = (DigitInputBox)findViewById(R.id.dib_max_amount);
        findViewById(R.id.btn_remove).setOnClickListener(this);
	}
	
	@Override
	public void setKey(CharSequence k)
	{
		key = k;
	}
	
	@Override
	public void setOnRemoveListener(DataCallback listener)
	{
		removeListener = listener;
	}

	@Override
	public void setValue(Object value) {
		
	}
}
