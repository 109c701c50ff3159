/*
 * Computes the tip, total and per-person share for a bill, and can start a new expense record for
 * the result. Every input change ends in recalculate: the digit boxes, the tax switch, the tip
 * radio group, the split buttons and the rounding checkboxes. recalculate reads all inputs, writes
 * the result texts and stores the amount to hand off in presetAmount. The right action-bar icon
 * calls refresh, which opens RecordControllerActivity in add mode with that amount. The tax-rate
 * and tip-percent choices are read from the "config" preferences in onCreate and written back in
 * onDestroy.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.DigitInputListener;
import com.veldavio.widget.Refreshable;

public class TipCalculatorActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, BackPressListener,
		Refreshable, DigitInputListener {
	private DigitInputBox billInput;
	private DigitInputBox taxRateInput;
	private DigitInputBox tipPercentInput;
	private Switch excludeTaxSwitch;
	private View taxRateLayout;
	private RadioGroup tipGroup;
	private TextView splitCountText;
	private TextView tipAmountText;
	private TextView totalBillText;
	private TextView perPersonText;
	private TextView tipPercentText;
	private View perPersonLayout;
	private CheckBox roundTipCheck;
	private CheckBox roundTotalCheck;

	/**
	 * The amount in cents that refresh passes on. It is -1 whenever the inputs give no valid
	 * result.
	 */
	private long presetAmount = -1;
	/**
	 * Always at least 1, because the decrease button stops at 1.
	 */
	private int splitCount;

	private void setupActionBar() {
		ActionBarView actionBar = ((ActionBarView) findViewById(R.id.actionbar));
		actionBar.setTitle(getText(R.string.tip_calc));
		actionBar.setBackButton(true, this);

		ImageView addIcon = new ImageView(this);
		addIcon.setImageResource(R.drawable.add_expense_actionbar);
		actionBar.setRightWidget(addIcon);
		actionBar.setOnRightWidgetItemClickListener(this);
	}

	private void initViews() {
		billInput = (DigitInputBox) findViewById(R.id.dib_bill_amount);
		billInput.setOnUserInputedListener(this);

		excludeTaxSwitch = (Switch) findViewById(R.id.switch_exclude_tax);
		excludeTaxSwitch.setOnCheckedChangeListener(this);

		taxRateLayout = findViewById(R.id.ll_tax_rate);
		taxRateInput = (DigitInputBox) findViewById(R.id.dib_tax_rate);
		taxRateInput.setOnUserInputedListener(this);
		taxRateInput.setMaxValue(100L);

		tipPercentText = (TextView) findViewById(R.id.tv_tip_percent);
		tipGroup = (RadioGroup) findViewById(R.id.rg_tip_per);
		tipPercentInput = (DigitInputBox) findViewById(R.id.dib_tip_per);
		tipPercentInput.setOnUserInputedListener(this);
		tipPercentInput.setMaxValue(100L);
		tipPercentInput.setConfigFlags(1);
		// Stays disabled until the "other" radio button is chosen.
		tipPercentInput.setEnabled(false);
		tipGroup.setOnCheckedChangeListener(this);

		splitCount = 1;
		splitCountText = (TextView) findViewById(R.id.tv_split);
		splitCountText.setText(Integer.toString(splitCount));
		findViewById(R.id.btn_split_decrease).setOnClickListener(this);
		findViewById(R.id.btn_split_increase).setOnClickListener(this);

		tipAmountText = (TextView) findViewById(R.id.tv_tip_amount);
		totalBillText = (TextView) findViewById(R.id.tv_total_bill);
		perPersonText = (TextView) findViewById(R.id.tv_total_per_person);

		perPersonLayout = findViewById(R.id.ll_total_per_person);
		// The per-person row stays hidden while splitCount is 1.
		perPersonLayout.setVisibility(View.GONE);

		// Runs only after all four result views are bound, because it writes to them.
		resetResults();

		roundTipCheck = (CheckBox) findViewById(R.id.cb_round_tip);
		roundTipCheck.setOnClickListener(this);
		roundTotalCheck = (CheckBox) findViewById(R.id.cb_round_total);
		roundTotalCheck.setOnClickListener(this);
	}

	private void loadDefaults() {
		SharedPreferences spref = getSharedPreferences("config",
				MODE_PRIVATE);

		// A stored -1 means tax exclusion was off. Any other value is the saved rate and turns the
		// switch on.
		long rate = spref.getLong("tipcalc_tax_rate_default", -1);
		long percent = spref.getLong("tipcalc_tip_percent_default", -1);

		if (rate != -1) {
			excludeTaxSwitch.setChecked(true);
			taxRateInput.setValue(rate);
		} else {
			excludeTaxSwitch.setChecked(false);
			// The change listener fires only when the state actually changes, so the row is hidden
			// here directly.
			taxRateLayout.setVisibility(View.GONE);
		}

		if (percent != -1) {
			// Values are hundredths of a percent, so 1500 is the 15% button and 2000 is the 20%
			// button. Any other saved value selects "other". With no saved value the group stays
			// unchecked, and results stay reset until the user picks a tip.
			if (percent == 1500) {
				tipGroup.check(R.id.rb_per_15);
			} else if (percent == 2000) {
				tipGroup.check(R.id.rb_per_20);
			} else {
				tipGroup.check(R.id.rb_per_other);
				tipPercentInput.setEnabled(true);
				tipPercentInput.setValue(percent);
			}
		}
	}

	private void resetResults() {
		tipAmountText.setText(R.string.na_str);
		totalBillText.setText(R.string.na_str);
		perPersonText.setText(R.string.na_str);
		tipPercentText.setText(getText(R.string.tip_percent));
		// Clearing presetAmount makes refresh refuse while no result is shown.
		presetAmount = -1;
	}

	/**
	 * Worked example: a bill of 5000 cents with tax excluded at 800 (8%) gives 50 / 1.08 = 46.296.
	 * A 15% tip gives round(0.15 × 46.296 × 100) = 694 cents, and the total is 694 + 5000 = 5694.
	 * Split 2 ways, each person pays 2847.
	 */
	private void recalculate() {
		Long value = billInput.getValue();
		if (value == null) {
			resetResults();
			return;
		}

		// amounts are in cents, rates and percents in hundredths of a percent
		long billCents = value;
		double bill = billCents / 100.0;
		if (excludeTaxSwitch.isChecked()) {
			value = taxRateInput.getValue();
			if (value == null) {
				resetResults();
				return;
			}

			// Converts hundredths of a percent to a fraction, for example 800 / 10000 = 0.08.
			double taxRate = (double) value / 10000;
			bill = bill / (1 + taxRate);
		}

		double percent = -1;
		switch (tipGroup.getCheckedRadioButtonId()) {
		case R.id.rb_per_15:
			percent = 0.15;
			break;
		case R.id.rb_per_20:
			percent = 0.20;
			break;
		case R.id.rb_per_other:
			value = tipPercentInput.getValue();
			if (value != null)
				percent = (double) value / 10000;
			break;
		default:
			break;
		}
		// percent stays -1 when no tip button is checked or the "other" box is empty.
		if (percent < 0) {
			resetResults();
			return;
		}

		boolean isRoundTip = roundTipCheck.isChecked();
		boolean isRoundTotal = roundTotalCheck.isChecked();
		// The tip is taken on the pre-tax bill, but the total adds the full billCents.
		long tip = Math.round(percent * bill * 100);
		long total = tip + billCents;
		long perPerson = Math.round((double) total / splitCount);

		// Round-tip wins over round-total here, and onClick also keeps the two checkboxes
		// exclusive. Rounding the tip recomputes the total and the share from it.
		if (isRoundTip) {
			tip = AmountFormat.roundUpToYuan(tip);
			total = tip + billCents;
			perPerson = Math.round((double) total / splitCount);
		} else if (isRoundTotal) {
			// With a split, each share is rounded and the total becomes share × count. Without a
			// split, the total itself is rounded. Either way the tip is then recomputed, so all
			// rounding ends up in the tip.
			if (splitCount > 1) {
				if (perPerson > 0) {
					perPerson = AmountFormat.roundUpToYuan(perPerson);
					total = splitCount * perPerson;
				}
			} else {
				total = AmountFormat.roundUpToYuan(total);
			}
			tip = total - billCents;
		}

		tipAmountText.setText(AmountFormat.formatAmount(tip));
		totalBillText.setText(AmountFormat.formatAmount(total));
		// The per-person text is written only when splitting, since its row is hidden otherwise.
		if (splitCount > 1) {
			perPersonText.setText(AmountFormat.formatAmount(perPerson));
		}

		String percentStr = getText(R.string.tip_percent).toString();
		// tip is in cents and bill is in whole units, so tip / bill is already a percent. For
		// example, 700 / 46.296 gives 15.12%. The bill > 0 guard avoids dividing by zero.
		if ((isRoundTip || isRoundTotal) && bill > 0) {
			percentStr += String.format(" (%s %.2f%%)",
					getText(R.string.round_percent_to).toString(),
					(double) tip / bill);
		}
		tipPercentText.setText(percentStr);
		// The handed-off amount is one person's share when splitting, otherwise the whole total.
		if (splitCount > 1)
			presetAmount = perPerson;
		else
			presetAmount = total;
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
		// Only a positive amount opens the editor. A missing or zero bill shows the invalid-bill
		// toast instead.
		if (presetAmount > 0) {
			Intent intent = new Intent();
			intent.setClass(this, RecordControllerActivity.class);
			intent.putExtra("open-mode", RecordEditMode.ADD_REC);
			intent.putExtra("target-id", 0);
			intent.putExtra("com.veldavio.preset_amount", presetAmount);
			intent.putExtra("com.veldavio.preset_major_exp", 2);
			intent.putExtra("open-mode", RecordEditMode.ADD_REC);
			startActivity(intent);
		} else {
			Toast.makeText(this, getText(R.string.err_invalid_bill).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_exclude_tax:
			// Only the tax switch registers this listener, and the tax-rate row follows its state.
			taxRateLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			break;
		}
		recalculate();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The custom percent box is usable only while "other" is checked.
		tipPercentInput.setEnabled(checkedId == R.id.rb_per_other);
		recalculate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_split_decrease:
			// The count stops at 1, and the per-person row hides again when the count returns to
			// 1.
			if (splitCount > 1) {
				--splitCount;
				splitCountText.setText(Integer.toString(splitCount));

				if (splitCount == 1)
					perPersonLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_split_increase:
			++splitCount;
			splitCountText.setText(Integer.toString(splitCount));

			// The row appears when the count first goes above 1.
			if (splitCount == 2)
				perPersonLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.cb_round_tip:
			// Checking one rounding box clears the other.
			if (roundTipCheck.isChecked())
				roundTotalCheck.setChecked(false);
			break;
		case R.id.cb_round_total:
			if (roundTotalCheck.isChecked())
				roundTipCheck.setChecked(false);
			break;
		}
		// Runs after every click, including a decrease that changed nothing.
		recalculate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_calculator);

		setupActionBar();
		initViews();
		loadDefaults();
	}

	@Override
	protected void onDestroy() {
		SharedPreferences.Editor editor = getSharedPreferences("config",
				MODE_PRIVATE).edit();

		Long value;
		// Stores -1 when the switch is off or the rate box is empty, which is the value
		// loadDefaults treats as off.
		editor.putLong("tipcalc_tax_rate_default",
				excludeTaxSwitch.isChecked() && (value = taxRateInput.getValue()) != null ? value
						: -1);

		// Uses the same hundredths-of-a-percent scale that loadDefaults compares against. An
		// unchecked group or an empty custom box stores -1.
		long percent = -1;
		switch (tipGroup.getCheckedRadioButtonId()) {
		case R.id.rb_per_15:
			percent = 1500;
			break;
		case R.id.rb_per_20:
			percent = 2000;
			break;
		case R.id.rb_per_other:
			value = tipPercentInput.getValue();
			percent = value != null ? value : -1;
			break;
		}
		editor.putLong("tipcalc_tip_percent_default", percent);
		// commit writes synchronously, so the values are saved before super.onDestroy runs.
		editor.commit();

		super.onDestroy();
	}
}
