/*
 * Lays out column-major string data as a horizontally scrollable grid with one cell per value. The
 * column lists are flattened row by row into the adapter's item maps, so the GridView, which fills
 * left to right, shows each list as a column. For example, with three columns the first three
 * items are col0[0], col1[0] and col2[0].
 */
package com.veldavio.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.veldavio.R;
import com.veldavio.data.VeldaVioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网格表格视图
 */
public
class GridTableView extends HorizontalScrollView {
	public GridTableView(final Context context, final List columnsData, final int columnWidth) {
		super(context);
		final int columnCount = columnsData.size();
		// The row count comes from the first column, so columnsData must not be empty and every
		// column must be at least that long.
		final int rowCount = ((List)columnsData.get(0)).size();
		final LinearLayout layout = new LinearLayout(context);
		addView(layout, -1, -1);
		final GridView grid = new GridView(context);
		grid.setNumColumns(columnCount);
		// The width is dp per column times the column count: 3 columns of 80 dp give 240 dp before
		// conversion to pixels.
		layout.addView(grid, VeldaVioUtils.dpToPx(context, columnWidth) * columnCount, -1);

		final ArrayList charTexts = new ArrayList();
		for (int i = 0; i < rowCount; ++i) {
			for (int j = 0; j < columnCount; ++j) {
				final String tuple = (String)((List)columnsData.get(j)).get(i);
				final HashMap map = new HashMap();
				map.put("ItemText", tuple);
				charTexts.add(map);
			}
		}

		final SimpleAdapter simAdapt = new SimpleAdapter(context, charTexts,
				R.layout.scrolltable_cell, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		grid.setAdapter(simAdapt);
		// A transparent selector removes the pressed highlight on cells.
		grid.setSelector(new ColorDrawable(0));
	}
}
