/*
 * Recomputes the result on creation and whenever either input box reports a digit, so the two
 * result texts and presetAmount always follow the current inputs. The action bar's right widget
 * calls refresh, which opens RecordControllerActivity in add mode with presetAmount as the amount
 * when there is a positive result, and otherwise shows a toast.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.DigitInputListener;
import com.veldavio.widget.Refreshable;

/**
 * Computes the price to pay and the amount saved from a price and a discount. The action bar
 * button starts an expense record preset with the price to pay.
 */
public class DiscountCalculatorActivity extends BaseActivity implements
		BackPressListener, Refreshable, DigitInputListener {
	private DigitInputBox priceInput;
	private DigitInputBox discountInput;
	private TextView finalPriceText;
	private TextView savedText;

	/**
	 * -1 means there is no valid result. refresh only proceeds when this value is positive.
	 */
	private long presetAmount = -1;

	private void setupActionBar() {
		ActionBarView actionBar = ((ActionBarView) findViewById(R.id.actionbar));
		actionBar.setTitle(getText(R.string.discount_calc_title));
		actionBar.setBackButton(true, this);

		ImageView addIcon = new ImageView(this);
		addIcon.setImageResource(R.drawable.add_expense_actionbar);
		actionBar.setRightWidget(addIcon);
		actionBar.setOnRightWidgetItemClickListener(this);
	}

	private void recalculate() {
		// The price is in cents and the discount (percent off, at most 100) in hundredths of a
		// percent, as the tip calculator's rates: 2500 is 25% off.
		Long price = priceInput.getValue();
		Long discount = discountInput.getValue();
		// Either box without a value sets both results to the not-available text and presetAmount
		// to -1, so the action bar button then shows the error toast.
		if (price == null || discount == null) {
			finalPriceText.setText(R.string.na_str);
			savedText.setText(R.string.na_str);
			presetAmount = -1;
			return;
		}

		// Math.round keeps the saved amount in whole cents and the remainder is the price to pay:
		// price 1999 with discount 2500 gives 499.75, so saved 500 and pay 1499.
		long saved = Math.round(price * (discount / 10000.0));
		presetAmount = price - saved;
		finalPriceText.setText(AmountFormat.formatAmount(presetAmount));
		savedText.setText(AmountFormat.formatAmount(saved));
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onDigitInput(DigitInputBox box, Long d) {
		recalculate();
	}

	@Override
	public void refresh() {
		// A price to pay of exactly zero is refused here as well as -1.
		if (presetAmount > 0) {
			Intent intent = new Intent();
			intent.setClass(this, RecordControllerActivity.class);
			intent.putExtra("open-mode", RecordEditMode.ADD_REC);
			intent.putExtra("target-id", 0);
			intent.putExtra("com.veldavio.preset_amount", presetAmount);
			intent.putExtra("com.veldavio.preset_major_exp", 2);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.discount_calc_err_price, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_calculator);

		setupActionBar();
		priceInput = (DigitInputBox) findViewById(R.id.dib_price);
		priceInput.setOnUserInputedListener(this);
		discountInput = (DigitInputBox) findViewById(R.id.dib_discount);
		discountInput.setOnUserInputedListener(this);
		discountInput.setMaxValue(100L);
		finalPriceText = (TextView) findViewById(R.id.tv_final_price);
		savedText = (TextView) findViewById(R.id.tv_saved_amount);
		// Runs once before any input so both result texts and presetAmount are set from the start.
		recalculate();
	}
}
