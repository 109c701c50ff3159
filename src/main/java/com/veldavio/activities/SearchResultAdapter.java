/*
 * Binds the fragment's loaded transactions to list rows. The row count comes from the fragment's
 * transaction loader, and each row reuses its child views through a holder stored as the view's
 * tag. Each record is bound by its kind as an expense, income or transfer. Names and account
 * formatting come from the engine, and each kind sets its own indicator color.
 */
package com.veldavio.activities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.ExpenseRecord;
import com.veldavio.data.IncomeRecord;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransRecord;
import com.veldavio.data.TransferRecord;

class SearchResultAdapter extends BaseAdapter {
	final MainFragment fragment;
    private LayoutInflater inflater;

    /**
     * The inflater is fetched once from the given context and reused for every new row.
     */
    public SearchResultAdapter(final MainFragment fragment, Context context) {
    	this.fragment = fragment;
        inflater = (LayoutInflater)context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fragment.transactionLoader.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * When both sides refer to the same underlying account id, the row shows plain transfer text
     * with one amount. Otherwise it shows exchange text with each amount formatted by its own
     * account and an exchange color.
     */
    private void bindTransfer(final TransferRecord rec, final SearchResultViewHolder holder) {
        SystemEngine engine=SystemEngine.getInstance(fragment.activity);
        int decorColor=R.color.search_tra_color;
        RecordInfo fromInfo=engine.getAccount(rec.fromAccount);
        RecordInfo toInfo=engine.getAccount(rec.toAccount);
        String briefInfo;
        // use different decor color and brief information
        // depending on whether is currency exchange
        if(fromInfo.account.id==toInfo.account.id) {
            // same currency, transfer
            briefInfo=String.format(fragment.getText(
                    R.string.g_transfer_str).toString(),
                    fromInfo.name,toInfo.name);
            holder.amountView.setText(fromInfo.account.formatAmount(rec.amount));
            holder.amountView.setVisibility(View.VISIBLE);
        } else {
            // different currency, currency exchange
            briefInfo=String.format(fragment.getText(
                    R.string.g_exchange_currency_str).toString(),
                    fromInfo.name,fromInfo.account.formatAmount(rec.amount),
                    toInfo.name,toInfo.account.formatAmount(rec.amountTo));
            decorColor=R.color.search_tra_exchange_color;
            // Both amounts are already in the info text, so the amount column is hidden for an
            // exchange.
            holder.amountView.setVisibility(View.GONE);
        }
        holder.infoView.setText(briefInfo);
        holder.indicator.setBackgroundResource(decorColor);
    }
    
    private void bindExpense(final ExpenseRecord rec, final SearchResultViewHolder holder) {
        SystemEngine engine=SystemEngine.getInstance(fragment.activity);
        // first check if minor tag is -1 which indicate minor tag is not set
        // then check major tag
        String categoryName;
        if(rec.subId!=-1) categoryName=engine.getSub(rec.subId).name;
        else categoryName=engine.getMajor(rec.majorId).name;
        holder.infoView.setText(categoryName);
        holder.indicator.setBackgroundResource(R.color.search_exp_color);
        // show amount
        holder.amountView.setText(engine.getAccount(rec.accountId).account.formatAmount(rec.amount));
        // in case income or transfer records are shown before
        holder.amountView.setVisibility(View.VISIBLE);
    }

    private void bindIncome(final IncomeRecord rec, final SearchResultViewHolder holder) {
        SystemEngine engine=SystemEngine.getInstance(fragment.activity);
        // show major tag
        holder.infoView.setText(engine.getIncome(rec.categoryId).name);
        holder.indicator.setBackgroundResource(R.color.search_inc_color);
        // show amount
        holder.amountView.setText(engine.getAccount(rec.accountId).account.formatAmount(rec.amount));
        // in case expense or transfer records are shown before
        holder.amountView.setVisibility(View.VISIBLE);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        SearchResultViewHolder holder;
        // With no row to reuse, a new one is inflated and its child views are looked up once and
        // cached in the holder; recycled rows skip those lookups.
        if(convertView==null){
            // Passing the parent with false gives the row the parent's layout params, while the
            // list itself attaches the row.
            convertView = inflater.inflate(R.layout.search_result_item, parent, false);
            holder = new SearchResultViewHolder(fragment);
            holder.indicator=convertView.findViewById(R.id.indicator);
            holder.dateView= (TextView)convertView.findViewById(R.id.tv_date);
            holder.infoView= (TextView)convertView.findViewById(R.id.tv_brief_info);
            holder.amountView= (TextView)convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder)convertView.getTag();
        }
        TransRecord rec=fragment.transactionLoader.getRecord(position);
        // A record not loaded yet gets empty texts and a log warning. The indicator and amount
        // visibility stay as the recycled row had them.
        if(rec==null) {
            Log.w("VeldaVioTag/MainFragment","getView() item not ready:"+position);
            holder.dateView.setText("");
            holder.infoView.setText("");
            holder.amountView.setText("");
        } else {
            // bind view
            switch(rec.kind) {
            case 0:
                bindExpense((ExpenseRecord)rec, holder);
                break;
            case 1:
                bindIncome((IncomeRecord)rec, holder);
                break;
            case 2:
                bindTransfer((TransferRecord)rec, holder);
                break;
            }
            holder.dateView.setText(rec.dateTime.formatDate());
        }
        return convertView;
    }
}
