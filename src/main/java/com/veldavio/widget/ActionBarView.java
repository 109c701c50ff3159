/*
 * Builds a horizontal action bar from three containers and hands every later view or title change
 * to an ActionBarHandler as a message. A setter's effect therefore appears only once the handler
 * processes that message, not when the setter returns. The side containers start hidden, and the
 * middle one holds the title and takes the remaining width. Setters either store a listener in a
 * package-private field or post a message. Clicks on the containers go to listener objects built
 * with this view.
 */
package com.veldavio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;

/**
 * The bar at the top of a screen: a left container (back button or left widget), the title in the
 * middle and a right container. Views and the title are applied by ActionBarHandler messages; a
 * click anywhere on a side container reaches that side's listener.
 */
public class ActionBarView extends LinearLayout {
    final LinearLayout leftContainer;
    final LinearLayout middleContainer;
    final LinearLayout rightContainer;
    final TextView titleView;
    private final ActionBarHandler handler;

    /**
     * Listener slots filled by the setters below; they are package-private so that classes in this
     * package, such as the click listeners built with this view, can read them.
     */
    BackPressListener backListener;
    DismissListener leftClickListener;
    OnViewClickCallback leftViewCallback;
    Refreshable refreshable;
    RightWidgetItemClickListener rightItemListener;
    boolean titleClickable;
    FinishListener titleClickListener;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels for the current screen; at a density of 2 this gives 96 px.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));

        leftContainer = newContainer(R.id.actionbar_left);
        leftContainer.setOnClickListener(new ActionBarLeftClickListener(this));
        addView(leftContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        middleContainer = newContainer(View.NO_ID);
        titleView = new TextView(context);
        titleView.setId(R.id.actionbar_title);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        middleContainer.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // newContainer hides every container, so the middle one is made visible again here; the
        // left and right ones stay gone as created.
        middleContainer.setVisibility(VISIBLE);
        middleContainer.setOnClickListener(new ActionBarTitleClickListener(this));
        // Zero width with weight 1 lets the title area take whatever width the two wrap-content
        // sides leave.
        addView(middleContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        rightContainer = newContainer(R.id.actionbar_right);
        rightContainer.setOnClickListener(new ActionBarRightClickListener(this));
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // Created last, so every container and the title view already exist when they are passed
        // in.
        handler = new ActionBarHandler(context, this, leftContainer, middleContainer,
                rightContainer, titleView);
    }

    private LinearLayout newContainer(int id) {
        LinearLayout container = new LinearLayout(getContext());
        container.setId(id);
        container.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        container.setPadding(pad, 0, pad, 0);
        // Every container starts GONE, padded by 8 dp on the left and right.
        container.setVisibility(GONE);
        return container;
    }

    /**
     * Shows the back button; a click on the left side then calls listener.onBack().
     */
    public void setBackButton(boolean show, BackPressListener listener) {
        // The listener is stored even when show is false. The left click listener is swapped for
        // an ActionBarClickListener only when show is true, replacing the one set in the
        // constructor.
        backListener = listener;
        if (show) {
            handler.sendEmptyMessage(12289);
            leftContainer.setOnClickListener(new ActionBarClickListener(this));
        }
    }

    public void setBackEnabled(boolean show, BackPressListener listener) {
        setBackButton(show, listener);
    }

    public void setTitle(CharSequence title) {
        handler.sendMessage(handler.obtainMessage(12293, title));
    }

    public void setLeftWidget(View view) {
        handler.sendMessage(handler.obtainMessage(12290, view));
    }

    public void setRightWidget(View view) {
        // Both int arguments are 0; only the view is carried.
        handler.sendMessage(handler.obtainMessage(12292, 0, 0, view));
    }

    public void setOnLeftWidgetItemClickListener(DismissListener listener) {
        leftClickListener = listener;
    }

    public void setOnRightWidgetItemClickListener(Refreshable listener) {
        refreshable = listener;
    }

    public void setOnRightWidgetItemClickListener(RightWidgetItemClickListener listener) {
        rightItemListener = listener;
    }
}
