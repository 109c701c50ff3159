/*
 * Backs a two-level list in which each group is a ListInfo and each child is one of its CodeInfo
 * items. Group rows and child rows share one layout built by newChildView. The CategoryRowState on
 * each checkbox tells them apart: position holds the group index, and count holds the child index,
 * or -1 for a group row. Checked and enabled states come from the activity's isChecked. Every
 * checkbox shares one click listener, which can find its row through that state.
 */
package com.veldavio.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.CodeInfo;
import com.veldavio.data.ListInfo;
import com.veldavio.icons.CategoryIcons;

import java.util.List;

class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    final CategoryManageActivity activity;
    private LayoutInflater inflater;
    /**
     * One listener is shared by all checkboxes, so the row must be identified from the checkbox's
     * CategoryRowState tag.
     */
    private View.OnClickListener clickListener;
    /**
     * Holds ListInfo groups; each one's items list supplies the children.
     */
    private final List groups;
    private final Drawable expandedIcon;
    private final Drawable collapsedIcon;
    private final Drawable emptyIcon;

    public CategoryExpandableAdapter(CategoryManageActivity activity, Context context, View.OnClickListener clickListener, List groups) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.groups = groups;
        // The three indicator drawables are loaded once here and reused on every group row.
        expandedIcon = context.getResources().getDrawable(R.drawable.ic_group_expanded);
        collapsedIcon = context.getResources().getDrawable(R.drawable.ic_group_collapsed);
        emptyIcon = context.getResources().getDrawable(R.drawable.ic_group_empty);
    }

    /**
     * Builds a reusable row. The view's tag holds a CategoryRowHolder with the looked-up widgets,
     * and the checkbox's tag holds a fresh CategoryRowState. The bind methods then only update
     * these two objects.
     */
    private View newChildView() {
        // The row is inflated without a parent, so layout parameters declared on the XML root are
        // not applied.
        View view = inflater.inflate(R.layout.tristate_list_item, null);
        CategoryRowHolder holder = new CategoryRowHolder(this);
        holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_enabled);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.categoryIcon = (ImageView) view.findViewById(R.id.iv_cate_icon);
        CategoryRowState state = new CategoryRowState(activity);
        holder.checkBox.setOnClickListener(clickListener);
        holder.checkBox.setTag(state);
        view.setTag(holder);

        return view;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ListInfo group = (ListInfo) groups.get(groupPosition);
        return group.items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child position, so ids repeat across groups, and hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Recycled views already carry the holder and state tags set in newChildView.
        if (view == null) {
            view = newChildView();
        }
        CategoryRowHolder holder = (CategoryRowHolder) view.getTag();
        CategoryRowState state = (CategoryRowState) holder.checkBox.getTag();
        ListInfo group = (ListInfo) groups.get(groupPosition);
        CodeInfo item = (CodeInfo) group.items.get(childPosition);
        // Child rows keep the indicator's space but hide it (INVISIBLE). The category icon is
        // removed from the layout entirely (GONE).
        holder.indicator.setVisibility(View.INVISIBLE);
        holder.categoryIcon.setVisibility(View.GONE);
        holder.checkBox.setChecked(activity.isChecked(item));
        // A child's checkbox and name are disabled while its parent group is unchecked. For
        // example, unchecking a group greys out all of its children the next time they are bound.
        holder.checkBox.setEnabled(activity.isChecked(group));
        holder.nameView.setEnabled(activity.isChecked(group));
        holder.nameView.setText(item.toString());
        // These record which group and child this checkbox belongs to, so a click handler reading
        // the tag can locate the CodeInfo.
        state.position = groupPosition;
        state.count = childPosition;

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ListInfo group = (ListInfo) groups.get(groupPosition);
        return group.items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            // Groups use the same layout and holder as children.
            view = newChildView();
        }
        CategoryRowHolder holder = (CategoryRowHolder) view.getTag();
        CategoryRowState state = (CategoryRowState) holder.checkBox.getTag();
        ListInfo group = (ListInfo) groups.get(groupPosition);
        holder.indicator.setVisibility(View.VISIBLE);
        holder.categoryIcon.setVisibility(View.VISIBLE);
        // The empty check comes first, so a group with no items shows the empty icon even when it
        // is expanded.
        if (group.items.size() == 0) {
            holder.indicator.setImageDrawable(emptyIcon);
        } else if (isExpanded) {
            holder.indicator.setImageDrawable(expandedIcon);
        } else {
            holder.indicator.setImageDrawable(collapsedIcon);
        }
        // The group id is looked up among the expense icons. When no icon is mapped (null), the
        // generic expense icon is used.
        Integer iconId = CategoryIcons.getExpenseIcon(group.id);
        if (iconId == null) {
            iconId = R.drawable.ic_cate_expense_normal;
        }
        holder.categoryIcon.setImageResource(iconId);
        holder.checkBox.setChecked(activity.isChecked(group));
        holder.nameView.setText(group.toString());
        state.position = groupPosition;
        // A count of -1 marks this checkbox as a group row rather than a child.
        state.count = -1;

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
