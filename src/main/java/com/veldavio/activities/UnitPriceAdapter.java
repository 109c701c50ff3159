/*
 * Fills an expandable list from the static UnitPriceCompareActivity.unitPriceSets: each set is a
 * group, and each of its items is a child. A group row shows an expand-state icon, the unit type
 * name with an optional uniform unit, and an add button tagged with the group's position. A child
 * row shows price per quantity, the unit price, and an optional second line with location, note
 * and a +N% label. Group and child views use different holder subclasses, and the reusable flag on
 * their shared base class tells them apart.
 */
package com.veldavio.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.AmountFormat;
import com.veldavio.widget.LocationButton;

class UnitPriceAdapter extends BaseExpandableListAdapter {
	final UnitPriceCompareActivity activity;
	
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	private final Drawable expandedIcon;
	private final Drawable collapsedIcon;
	private final Drawable emptyIcon;
	
	public UnitPriceAdapter(UnitPriceCompareActivity activity, Context context,
			View.OnClickListener clickListener) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		
		expandedIcon = context.getResources().getDrawable(
				R.drawable.ic_group_expanded);
		collapsedIcon = context.getResources().getDrawable(
				R.drawable.ic_group_collapsed);
		emptyIcon = context.getResources().getDrawable(
				R.drawable.ic_group_empty);		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		UnitPriceSet set = UnitPriceCompareActivity.unitPriceSets.get(groupPosition);
		return set.items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		UnitPriceChildHolder holder;
		
		// A view is reused as a child only if its holder has reusable false, which marks a child
		// holder. Group views, whose holders are true, are never recycled as child rows.
		if (convertView != null && !((UnitPriceViewHolder) convertView.getTag()).reusable) {
			holder = (UnitPriceChildHolder) convertView.getTag();
		}
		else {
			// Inflating with a null parent means the layout params of the row's root are not
			// applied.
			convertView = inflater.inflate(R.layout.unit_price_compare_item, null);
			
			holder = new UnitPriceChildHolder(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.unitPriceView = (TextView) convertView.findViewById(R.id.tv_unit_price);
			holder.othersView = (TextView) convertView.findViewById(R.id.tv_others);
			holder.diffPercentView = (TextView) convertView.findViewById(R.id.tv_dif_percent);
			holder.secondLineView = convertView.findViewById(R.id.rl_2nd_line);
		
			// false marks this holder as a child holder for the recycling checks in both getView
			// methods.
			holder.reusable = false;
		
			convertView.setTag(holder);
		}
		
		
		// Title reads the formatted price, then the quantity to three decimals, e.g. 2.5 gives
		// "2.500", then the item's unit name.
		UnitPriceSet set = (UnitPriceSet) getGroup(groupPosition);
		UnitPriceItem item = set.items.get(childPosition);
		// Set title
		String title = String.format(
				"%s / %.3f%s",
				AmountFormat.formatAmount(item.price),
				item.quantity,
				UnitPriceCompareActivity.unitTypeNames.get(set.unitType)[item.unitIndex]);
		holder.titleView.setText(title);
		
		// Set unit price
		holder.unitPriceView.setText(set.formatItem(childPosition));
		// A percentOff of exactly 0 gets the income color; any other value gets the normal text
		// color.
		int drawable = item.percentOff == 0 ?
			R.color.search_inc_color : R.color.content_item_text;
		holder.unitPriceView.setTextColor(activity.getResources().getColor(drawable));
		
		// Difference and some other comments
		String location = LocationButton.formatLabel(
				activity,
				item.latitude,
				item.longitude,
				item.locationName);
		// The second line is hidden only when the percent is not positive and both the note and
		// the location label are empty.
		if (item.percentOff <= 0 && item.note.length() <= 0 && location.length() <= 0) {
			holder.secondLineView.setVisibility(View.GONE);
		}
		else {
			holder.secondLineView.setVisibility(View.VISIBLE);
			// If both exist, the note goes on a new line after the location. A note alone replaces
			// the empty location label.
			if (item.note.length() > 0 && location.length() > 0) {
				location += "\n" + item.note;
			}
			else if (item.note.length() > 0) {
				location = item.note;
			}
			holder.othersView.setText(location);

			// For example, percentOff 15 shows "+15%"; zero or less shows no text.
			String percentOff = item.percentOff > 0 ?
					String.format("+%d%%", item.percentOff) : "";
			holder.diffPercentView.setText(percentOff);			
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return UnitPriceCompareActivity.unitPriceSets.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return UnitPriceCompareActivity.unitPriceSets.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return UnitPriceCompareActivity.unitPriceSets.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		UnitPriceGroupHolder holder;
		
		// A group view is recycled only when its holder is reusable, meaning a group holder.
		// Anything else, including a child view, is inflated again.
		if (convertView == null || !((UnitPriceViewHolder) convertView.getTag()).reusable) {
			convertView = inflater.inflate(R.layout.unit_price_compare_set, null);
			holder = new UnitPriceGroupHolder(this);
			holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
			holder.unitTitleView = (TextView) convertView.findViewById(R.id.tv_unit_title);
			holder.addButton = convertView.findViewById(R.id.btn_add);
			// The shared click listener finds the group through the button tag set further below.
			holder.addButton.setOnClickListener(clickListener);
			holder.reusable = true;
			convertView.setTag(holder);
		}
		else {
			holder = (UnitPriceGroupHolder)convertView.getTag();
		}
		
		// Set indicator icon
		UnitPriceSet set = UnitPriceCompareActivity.unitPriceSets.get(groupPosition);
		// An empty set shows the empty icon whether or not the group is expanded.
		if (set.items.size() == 0) {
			holder.indicatorView.setImageDrawable(emptyIcon);
		}
		else if (isExpanded) {
			holder.indicatorView.setImageDrawable(expandedIcon);
		}
		else {
			holder.indicatorView.setImageDrawable(collapsedIcon);
		}
		
		// Set unit title
		String subTitle = set.uniformUindex >= 0 ? " (" + 
				UnitPriceCompareActivity.unitTypeNames.get(set.unitType)[set.uniformUindex] + ")"
				: "";
		
		String[] unitTypesArray = activity.getBaseContext().getResources().getStringArray(
			R.array.unit_type_list);
		// unit_type_list must be ordered like the UnitType ordinals.
		holder.unitTitleView.setText(unitTypesArray[set.unitType.ordinal()] + subTitle);
		
		// The tag is set again on each call because a recycled group view may now stand for a
		// different group.
		holder.addButton.setTag(groupPosition);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are just positions, so they change when sets or items are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
