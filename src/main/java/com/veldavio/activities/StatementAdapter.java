/*
 * Relies on the array adapter to fill the given text view with each item's toString, its title. It
 * then fills three amount columns: expense total, income total and their difference, each
 * formatted by AmountFormat.
 */
package com.veldavio.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;

import java.util.List;

class StatementAdapter extends ArrayAdapter {
	final IncomeExpenseStatementActivity activity;
    StatementAdapter(final IncomeExpenseStatementActivity activity,Context context,
            int resource,int textViewResourceId,List objects) {
        super(context,resource,textViewResourceId,objects);
        this.activity=activity;
    }
	@Override
    public View getView(int position,View convertView,ViewGroup parent) {
        View view=super.getView(position,convertView,parent);
        StatementItem item=(StatementItem)getItem(position);
        TextView tv=(TextView)view.findViewById(R.id.tv_exp_sum);
        tv.setText(AmountFormat.formatAmount(item.expenseTotal));
        tv=(TextView)view.findViewById(R.id.tv_inc_sum);
        tv.setText(AmountFormat.formatAmount(item.incomeTotal));
        tv=(TextView)view.findViewById(R.id.tv_delta);
        // Income minus expense: income 5000 and expense 3200 give 1800, and spending more than
        // income gives a negative value.
        tv.setText(AmountFormat.formatAmount(item.incomeTotal-item.expenseTotal));
        return view;
    }
}
