/*
 * Shows transaction templates as a list, one row per ListItem. A TemplateViewHolder is made once,
 * when a row view is first inflated, and is reused through the view tag. For each row, getView
 * fills the name, the category text and icon, the account text and icon, and a colored line. These
 * values come from the item's expense or income transaction, with names looked up through
 * SystemEngine.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.ExpenseTrans;
import com.veldavio.data.IncomeTrans;
import com.veldavio.data.ListItem;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.icons.CategoryIcons;

import java.util.List;

class TemplateAdapter extends ArrayAdapter<ListItem> {
	
	final TemplateFragment fragment;
	
	public TemplateAdapter(TemplateFragment fragment, Context context, List<ListItem> objects) {
		// ArrayAdapter inflates template_item_view and puts the item's own text into tv_name;
		// getView then replaces that text with item.label.
		super(context, R.layout.template_item_view, R.id.tv_name, objects);
		this.fragment = fragment;
	}

	private TemplateViewHolder createHolder(View v) {
		TemplateViewHolder holder = new TemplateViewHolder(this);
		holder.nameView = (TextView) v.findViewById(R.id.tv_name);
		holder.typeView = (TextView) v.findViewById(R.id.tv_type);
		holder.accountView = (TextView) v.findViewById(R.id.tv_account);
		holder.typeIconView = (ImageView) v.findViewById(R.id.iv_type_icon);
		holder.accountIconView = (ImageView) v.findViewById(R.id.iv_account_icon);
		holder.lineView = v.findViewById(R.id.v_line);
		
		return holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemplateViewHolder holder;
		// Only newly inflated views get a new holder. Recycled views carry their holder in the
		// tag, which saves repeated findViewById calls.
		if (convertView == null) {
			convertView = super.getView(position, convertView, parent);
			
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (TemplateViewHolder) convertView.getTag();
		}
		
		ListItem item = getItem(position);
		
		holder.nameView.setText(item.label);
		
		String typeString = null;
		int typeIcon = 0;
		SystemEngine systemEngine = SystemEngine.getInstance(fragment.activity);
		int accountId = 0;
		int lineColor = 0;
		
		switch (item.kind) {
		case EXPENSE:
			ExpenseTrans expTrans = (ExpenseTrans) item.transaction;
			// A subcategory id of -1 means there is no subcategory, so the major category's name
			// is shown instead.
			typeString = (expTrans.subCategoryId != -1) ?
					systemEngine.getSub(expTrans.subCategoryId).name
					: systemEngine.getMajor(expTrans.categoryId).name;
			typeIcon = CategoryIcons.getExpenseIcon(expTrans.categoryId);
			accountId = expTrans.accountId;
			lineColor = R.color.search_exp_color;
			break;
		case INCOME:
			IncomeTrans incomeTrans = (IncomeTrans) item.transaction;
			typeString = systemEngine.getIncome(incomeTrans.categoryId).name;
			typeIcon = CategoryIcons.getIncomeIcon(incomeTrans.categoryId);
			accountId = incomeTrans.accountId;
			lineColor = R.color.search_inc_color;
			break;
		// Any other kind keeps null type text, icon 0, account id 0 and line color 0, and account
		// 0 is still looked up below.
		default:
			break;		
		}
		
		holder.typeView.setText(typeString);
		holder.typeIconView.setImageResource(typeIcon);
		
		RecordInfo account = systemEngine.getAccount(accountId);
		holder.accountView.setText(account.toString());
		holder.accountIconView.setImageResource(
				CategoryIcons.getAccountIcon(account.book.id));
		holder.lineView.setBackgroundResource(lineColor);

		return convertView;
	}
}
