/*
 * Holds one cursor of search rows and a current page; setPageCursor sets both and refreshes the
 * list. getCount derives the size of the current page, getItem moves the shared cursor to a row of
 * that page, and getView reads the row column by column into a recycled
 * SearchResultPageViewHolder, colouring the indicator by record type and naming categories or
 * accounts through SystemEngine.
 */
package com.veldavio.activities;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.DataType;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;

/**
 * Shows one 20-row page out of a cursor that holds a block of rows.
 */
class SearchResultPageAdapter extends BaseAdapter {
	/**
	 * Supplies the localized transfer and exchange format strings.
	 */
	final SearchResultActivity activity;
	
	Cursor cursor = null;
	/**
	 * totalCount is the cursor's row count and pageCount its number of 20-row pages.
	 */
	private int totalCount, pageCount;
    private int currentPage;
    private LayoutInflater inflater;
    
    public SearchResultPageAdapter(SearchResultActivity activity, Context context) {
    	this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * A null cursor leaves counts and page untouched; getCount then reports 0 anyway.
	 */
	public void setPageCursor(Cursor c, int page) {
		this.cursor = c;
		if (this.cursor != null) {
			this.totalCount = this.cursor.getCount();
			// 20 items per page
			this.pageCount = (this.totalCount + 20 - 1) / 20;
			this.currentPage = page;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (this.cursor == null) {
			return 0;
		}
		
		// Every page but the last shows 20 rows. The last shows the remainder, or 20 when the
		// total is a nonzero multiple of 20. With 45 rows, pages 0 and 1 show 20 and page 2 shows
		// 5.
		if (this.currentPage < this.pageCount - 1 || this.totalCount > 0 && this.totalCount % 20 == 0) {
			return 20;
		} else {
			// Also covers an empty cursor: pageCount 0 fails both tests and 0 % 20 gives 0 rows.
			return this.totalCount % 20;
		}
	}

	@Override
	public Object getItem(int position) {
		// Page 2, position 3 reads row 43. The one shared cursor is moved and returned, so its
		// columns must be read before the next getItem call.
		this.cursor.moveToPosition(this.currentPage * 20 + position);
		return this.cursor;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SearchResultPageViewHolder holder;
		
		// Views are inflated and looked up only for a new row; a recycled row keeps its holder in
		// the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.search_result_item, parent, false);
			holder = new SearchResultPageViewHolder(this);

			holder.indicator = view.findViewById(R.id.indicator);
			holder.dateView = (TextView) view.findViewById(R.id.tv_date);
			holder.infoView = (TextView) view.findViewById(R.id.tv_brief_info);
			holder.amountView = (TextView) view.findViewById(R.id.tv_amount);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SearchResultPageViewHolder) view.getTag();
		}

		// Moves the shared cursor; every column below is read before the next getItem call.
		Cursor c = (Cursor) getItem(position);

		// Cursor columns: 0 record type, 2 amount, 3 time
		holder.dateView.setText(c.getString(3));
		// If the record type matches no case below, the indicator gets resource 0, which clears
		// its background, and the info text is set to null.
		int indicatorBackgroundRes = 0;
		String information = null;
		boolean showExchangeInfo = false;

		SystemEngine engine = SystemEngine.getInstance(view.getContext());

		// Column 0 is an index into DataType.values(), so the order of DataType's constants must
		// match the stored values.
		DataType recType = DataType.values()[c.getInt(0)];

		switch (recType) {
		case REC_EXPENSE: {
			// Expense columns: 4 major category, 5 sub category (-1 for none), 6 account.
			int subCategoryId = c.getInt(5);
			if (subCategoryId != -1) {
				information = engine.getSub(subCategoryId).name;
			} else {
				information = engine.getMajor(c.getInt(4)).name;
			}			
			// Amounts are formatted by the record's account rather than by AmountFormat.
			holder.amountView.setText(engine.getAccount(c.getInt(6))
					.account.formatAmount(c.getLong(2)));
			indicatorBackgroundRes = R.color.search_exp_color;
			break;
		}
		case REC_INCOME: {
			// Income columns: 4 category, 5 account.
			information = engine.getIncome(c.getInt(4)).name;
			holder.amountView.setText(engine.getAccount(c.getInt(5))
					.account.formatAmount(c.getLong(2)));
			indicatorBackgroundRes = R.color.search_inc_color;
			break;
		}
		case REC_TRANSFER: {
			// Transfer columns: 4 source account, 5 destination account, 6 destination amount
			// (read only for exchanges).
			RecordInfo outAccountInfo = engine.getAccount(c.getInt(4));
			RecordInfo inAccountInfo = engine.getAccount(c.getInt(5));
			
			long fromAmount = c.getLong(2);
			
			// Matching account ids show a plain transfer. Otherwise both amounts go into the info
			// text and the amount view is hidden.
			if (outAccountInfo.account.id == inAccountInfo.account.id) {
				information = String.format(this.activity.getText(R.string.g_transfer_str).toString(),
						outAccountInfo.name, inAccountInfo.name);
				holder.amountView.setText(outAccountInfo.account.formatAmount(fromAmount));
				indicatorBackgroundRes = R.color.search_tra_color;
			} else {
				long toAmount = c.getLong(6);
				information = String.format(this.activity.getText(R.string.g_exchange_currency_str).toString(),
						outAccountInfo.name, outAccountInfo.account.formatAmount(fromAmount),
						inAccountInfo.name, inAccountInfo.account.formatAmount(toAmount));
				showExchangeInfo = true;
				indicatorBackgroundRes = R.color.search_tra_exchange_color;
			}			
			break;
		}
		}

		// Set after the switch, so every type, the unmatched one included, overwrites what a
		// recycled row showed.
		holder.indicator.setBackgroundResource(indicatorBackgroundRes);
		holder.infoView.setText(information);
		// Set on every bind, so a recycled row does not keep an exchange row's GONE state.
		if (!showExchangeInfo) {
			holder.amountView.setVisibility(View.VISIBLE);
		} else {
			holder.amountView.setVisibility(View.GONE);
		}

		return view;
	}
}
