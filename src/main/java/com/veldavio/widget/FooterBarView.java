/*
 * Collects footer items in three index-aligned lists; buildItems then turns them into equal-width
 * TextViews keyed by id in itemViews. Every per-id setter and the click handler look items up
 * there. Items added after buildItems appear only when it is called again. Each click optionally
 * updates the selection, then reports the item's id, read back from the view tag, to one listener.
 */
package com.veldavio.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of items (icon above text) at the bottom of a screen, each known by the id it was added
 * with. Items are added with addItem and shown by buildItems. In selected mode a click marks the
 * clicked item selected and the others not.
 */
public class FooterBarView extends LinearLayout implements View.OnClickListener {
    /**
     * ids, texts and icons grow together in addItem, so index i of each list describes the same
     * item.
     */
    private final List<Integer> ids = new ArrayList<Integer>();
    private final List<CharSequence> texts = new ArrayList<CharSequence>();
    private final List<Drawable> icons = new ArrayList<Drawable>();
    /**
     * Filled only by buildItems; the per-id setters do nothing for an id not found here, including
     * before the first build.
     */
    private final SparseArray<TextView> itemViews = new SparseArray<TextView>();
    private ColorStateList textColor;
    private boolean selectedMode;
    private OnFooterItemClickListener listener;

    public FooterBarView(Context context) {
        this(context, null);
    }

    public FooterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(int id, CharSequence text, Drawable icon) {
        ids.add(id);
        texts.add(text);
        icons.add(icon);
    }

    /**
     * Makes one view per added item, in the order added.
     */
    public void buildItems() {
        // Clearing first makes repeated calls rebuild the row rather than append duplicates.
        removeAllViews();
        itemViews.clear();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        for (int i = 0; i < ids.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(texts.get(i));
            item.setCompoundDrawablesWithIntrinsicBounds(null, icons.get(i), null, null);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            if (textColor != null) {
                item.setTextColor(textColor);
            }
            item.setTag(ids.get(i));
            item.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly; four items get a quarter of the width
            // each.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // An id added twice maps to its last view, though both views are still shown.
            itemViews.put(ids.get(i), item);
        }
    }

    public void setOnFooterItemClick(OnFooterItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    /**
     * Colour for every item, also those built later.
     */
    public void setItemTextColor(ColorStateList colors) {
        // A null value stops later builds from setting a colour, but it is still passed to the
        // existing items.
        textColor = colors;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.valueAt(i).setTextColor(colors);
        }
    }

    public void setItemTextColor(int id, ColorStateList colors) {
        TextView item = itemViews.get(id);
        if (item != null) {
            item.setTextColor(colors);
        }
    }

    public View getItemView(int id) {
        return itemViews.get(id);
    }

    public void setItemEnabled(int id, boolean enabled) {
        TextView item = itemViews.get(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public void setItemText(int id, CharSequence text) {
        TextView item = itemViews.get(id);
        if (item != null) {
            item.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (selectedMode) {
            for (int i = 0; i < itemViews.size(); i++) {
                // Only the clicked view ends up selected, and the selection is updated before the
                // listener hears the click.
                itemViews.valueAt(i).setSelected(itemViews.valueAt(i) == v);
            }
        }
        if (listener != null) {
            // The tag holds the boxed id set in buildItems, which is unboxed to the int parameter.
            listener.onFooterItemClick(v, (Integer) v.getTag());
        }
    }
}
