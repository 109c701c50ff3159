/*
 * Lists unit price compare sets as an expandable list of sets and their priced items, and lets the
 * user add, delete, clear, reset and unify them. The sets live in a static list that onCreate
 * loads from the database. The detail activity reads that list through getUnitPriceSets, onStop
 * writes it back to the database, and onDestroy drops it. Tapping an item opens the detail
 * activity with the set and item indices; on a non-cancelled return the group is expanded and the
 * list redrawn. Long-clicking a row records groupIndex and childIndex, which the delete, clear and
 * unify actions then use.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.veldavio.R;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.OnFooterItemClickListener;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 * activity: unit price compare
 * 
 * The compare sets are kept in static fields.
 */
public class UnitPriceCompareActivity extends BasePasswordActivity
    implements 
        AdapterView.OnItemLongClickListener, 
        ExpandableListView.OnChildClickListener,
        BackPressListener,
        OnFooterItemClickListener
{
    /**
     * Shared with UnitPriceDetailActivity, which edits items in place; null means the sets are not
     * loaded yet.
     */
    static List<UnitPriceSet> unitPriceSets;
    /**
     * Unit name arrays per unit type, filled once and kept across instances.
     */
    static HashMap<UnitType, String[]> unitTypeNames = null;
    
    private ExpandableListView setList;
    BaseExpandableListAdapter adapter;
    
    /**
     * Set by onItemLongClick; childIndex -1 means the long click hit a set header rather than an
     * item.
     */
    int groupIndex;
    private int childIndex;
    
    /**
     * Group and child of the last tapped item, kept so onActivityResult knows which group to
     * expand.
     */
    int clickedGroup = -1;
    private int clickedChild = -1;
    
    // run the chosen action on the selected set or item
    final void dispatchFooterAction(int id)
    {
        // The ids line up with the order of the options onItemLongClick lists: delete first, then
        // clear and unify for a set only.
        switch (id)
        {
            case 0:
                deleteSelected();
            break;
            
            case 1:
                clearSelectedGroup();
            break;
            
            case 2:
                showUnifyUnitDialog();
            break;
        }
    }
    
    // get the unit price sets
    protected static List getUnitPriceSets()
    {
        // Returns the static field itself, so callers change the very sets shown here.
        return unitPriceSets;
    }
    
    // initiate action bar
    private void initActionBar()
    {
        // title label
        ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setTitle(getText(R.string.unit_price_compare));
        actionbar.setBackEnabled(true, this);
    }

    // initiate footer
    private void initFooter()
    {
        FooterBarView footerBar = (FooterBarView) findViewById(R.id.footer);
        
        footerBar.addItem(0, getText(R.string.new_compare_set),
                getResources().getDrawable(R.drawable.new_compare_icon));
        
        footerBar.addItem(1, getText(R.string.reset_all_cmp_set),
                getResources().getDrawable(R.drawable.reset_all_icon));
        
        footerBar.addItem(2, getText(R.string.add_expense),
                getResources().getDrawable(R.drawable.cate_expense));
        
        // buildItems runs after all three addItem calls, and the colour calls below address the
        // items by the same ids 0 to 2.
        footerBar.buildItems();
        
        footerBar.setOnFooterItemClick(this);
        footerBar.setSelectedMode(false);
        
        ColorStateList color = getResources().getColorStateList(R.color.tag_text_color);

        footerBar.setItemTextColor(0, color);
        footerBar.setItemTextColor(1, color);
        footerBar.setItemTextColor(2, color);
    }

    // initiate sets list
    private void initList()
    {
        setList = (ExpandableListView) findViewById(R.id.unit_price_sets);
        setList.setGroupIndicator(null);
        
        // create adapter
        adapter = new UnitPriceAdapter(this, 
                this/*context*/, 
                new UnitPriceItemClickListener(this) );
        
        setList.setAdapter(adapter);
        
        setList.setOnItemLongClickListener(this);
        setList.setOnChildClickListener(this);
    }

    // load unit names
    private void initUnitTypeNames()
    {
        if (unitTypeNames == null)
        {
            unitTypeNames = new HashMap();
            
            unitTypeNames.put(UnitType.WEIGHT, getResources().getStringArray(R.array.weight_unit_list));
            unitTypeNames.put(UnitType.VOLUME, getResources().getStringArray(R.array.volume_unit_list));
            unitTypeNames.put(UnitType.EACH, getResources().getStringArray(R.array.each_unit_list));
            unitTypeNames.put(UnitType.LENGTH, getResources().getStringArray(R.array.length_unit_list));
        }
    }
    
    private void loadUnitPriceSets()
    {
        // Loads from the database only when no list is held yet, so a static list that is still
        // alive is reused as is.
        if (unitPriceSets == null)
        {
            // try load
            try
            {
                UnitPriceDbHelper helper = new UnitPriceDbHelper(this, this);
                try
                {
                    SQLiteDatabase db = helper.getReadableDatabase();
                    
                    unitPriceSets = helper.loadSets(db);
                }
                finally
                {
                    // The helper closes even when loading throws, before the SQLiteException
                    // reaches the outer catch.
                    helper.close();
                }
                
                for (UnitPriceSet set : (List<UnitPriceSet>)unitPriceSets)
                {
                    for (UnitPriceItem item : (List<UnitPriceItem>)set.items)
                    {
                        // After loading, each item's base price is derived, then each set is
                        // sorted and its savings computed, the same order the detail activity uses
                        // after an edit.
                        set.computeBasePrice(item);
                    }
                    
                    // sort
                    Collections.sort(set.items);
                    
                    // compute savings
                    set.computeSavings();
                }
            }
            // loading failed, start with an empty list
            catch (SQLiteException e)
            {
                unitPriceSets = new ArrayList();
            }
        }
        
        // An empty result, whether loaded or left by a failed load, is seeded with one empty set
        // per UnitType value.
        if (unitPriceSets.size() == 0)
        {
            for (UnitType type : UnitType.values())
            {
                unitPriceSets.add(new UnitPriceSet(type));
            }
        }
    }
    
    // delete selected
    private void deleteSelected()
    {
        // With no child selected the whole set is removed; otherwise only the item is removed.
        if (childIndex == -1)
        {
            unitPriceSets.remove(groupIndex);
        }
        else
        {
            UnitPriceSet set = (UnitPriceSet)unitPriceSets.get(groupIndex);
            set.items.remove(childIndex);
            
            // Savings are recomputed only when the first item of the sorted list is removed.
            if (childIndex == 0)
            {
                set.computeSavings();
            }
        }
        
        // refresh display
        adapter.notifyDataSetChanged();
    }
    
    // clear items of a compare sets
    private void clearSelectedGroup()
    {
        UnitPriceSet set = (UnitPriceSet)unitPriceSets.get(groupIndex);
        
        // Only the items are removed; the set and its unit type stay.
        set.items.clear();
        
        // refresh display
        adapter.notifyDataSetChanged();
    }
    
    // show unify to single unit dialog
    private void showUnifyUnitDialog()
    {
        UnitPriceSet set = (UnitPriceSet)unitPriceSets.get(groupIndex);
        
        String [] names = (String[]) unitTypeNames.get(set.unitType);
        
        // Option 0 is the entered-unit choice, so each unit name sits one place after its index in
        // names.
        CharSequence [] items = new CharSequence[names.length + 1];
        items[0] = getText(R.string.use_inputed_unit);
        
        for (int i = 0; i < names.length; ++i)
        {
            items[i + 1] = names[i];
        }
        
        // The same offset maps the stored index to a row: uniformUindex -1 checks option 0, and 2
        // checks option 3, which is names[2].
        int checked = set.uniformUindex + 1;
        
        // show dialog
        AlertDialogBuilder adb = new AlertDialogBuilder(this);
        adb.setSingleChoiceItems(items, checked, new UnitPriceSetTypeListener(this, checked));
        adb.setTitle(R.string.unify_unit_type);
        adb.setCancelListener(null);
        
        adb.create().show();
    }
    
    // show reset confirm dialog
    private void showResetConfirm()
    {
        AlertDialogBuilder adb = new AlertDialogBuilder(this);
        adb.setTitle(R.string.reset_all_cmp_set);
        adb.setCancelListener(null);
        // The reset itself is left to UnitPriceResetListener, which runs from the confirm button.
        adb.setPositiveButton(R.string.g_btn_confirm, new UnitPriceResetListener(this));
        adb.setMessage(R.string.reset_all_message);
        
        adb.create().show();
    }

    // show dialog of add compare set
    private void showCompareSetDialog()
    {
        AlertDialogBuilder adb = new AlertDialogBuilder(this);
        adb.setCancelListener(null);
        adb.setTitle(R.string.cmp_set_dlg_title);
        adb.setItems(R.array.unit_type_list, new UnitPriceAddListener(this));
        
        adb.create().show();
    }
    
    @Override
    public void onBack()
    {
        finish();
    }

    @Override
    public void onFooterItemClick(View view, int id)
    {
        // These are the ids initFooter gives its three items.
        switch (id)
        {
            // add new set
            case 0:
                showCompareSetDialog();
            break;
            
            case 1:
                showResetConfirm();
            break;
            
            case 2:
                
                Intent intent = new Intent();
                intent.setClass(this, RecordControllerActivity.class);
                
                // add a new record
                intent.putExtra("open-mode", RecordEditMode.ADD_REC);
                
                // Opens the record editor in add mode with a preset expense extra.
                intent.putExtra("target-id", 0);
                
                intent.putExtra("com.veldavio.preset_major_exp", 2);
                intent.putExtra("open-mode", RecordEditMode.ADD_REC);
                
                startActivity(intent);
            break;
        }
    }
    
    // when return from detail activity
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // The detail activity starts with RESULT_CANCELED and switches to RESULT_OK only after
        // saving, so only a save expands and redraws the group.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            // expand group
            setList.expandGroup(clickedGroup);
            adapter.notifyDataSetChanged();
        }
    }
    
    // is on child click
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, 
            int groupPosition, int childPosition, long id)
    {
        clickedGroup = groupPosition;
        clickedChild = childPosition;
        
        // view or edit detail of item
        Intent intent = new Intent();
        intent.setClass(this, UnitPriceDetailActivity.class);
        
        // add group/item indices
        int [] indices = new int[] { clickedGroup, clickedChild };
        
        // The detail activity reads this pair under the same key and treats a second value of -1
        // as a new item.
        intent.putExtra("cmp set & item index", indices);
        
        startActivityForResult(intent, 0);
        
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.unit_price_compare);
        
        initUnitTypeNames();
        loadUnitPriceSets();
        
        initActionBar();
        initFooter();
        initList();
    }
    
    @Override
    protected void onDestroy()
    {
        // release the static sets
        unitPriceSets.clear();
        // In the normal lifecycle onStop runs first and saves the sets. Setting the field to null
        // makes the next onCreate reload them from the database.
        unitPriceSets = null;
        
        super.onDestroy();
    }
    
    // when long click on item
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int displayPos, long id)
    {
        // displayPos is a flat row position; it stays as the group only if the packed position
        // below is neither a group nor a child.
        groupIndex = displayPos;
        childIndex = -1;
        
        ExpandableListView list = (ExpandableListView) parent;
        // Converting to a packed position tells a set header from an item row and gives their
        // indices within the data.
        long packedPos = list.getExpandableListPosition(displayPos);
        
        int packedPosType = ExpandableListView.getPackedPositionType(packedPos);
        int packedPosGroup = ExpandableListView.getPackedPositionGroup(packedPos);
        int packedPosChild = ExpandableListView.getPackedPositionChild(packedPos);
        
        // group
        if (packedPosType == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
        {
            groupIndex = packedPosGroup;
        }
        else if (packedPosType == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            groupIndex = packedPosGroup;
            childIndex = packedPosChild;
        }
        
        // Despite its name, this list holds dialog labels, not the list's adapter.
        ArrayList<CharSequence> adapter = new ArrayList<CharSequence>();
        
        adapter.add(getText(R.string.g_btn_del));
        
        // group
        if (childIndex == -1)
        {
            adapter.add(getText(R.string.clear_one_cmp_set));
            adapter.add(getText(R.string.unify_unit_type));
        }
        
        CharSequence [] items = new CharSequence[adapter.size()];
        adapter.toArray(items);
        
        // show dialog
        AlertDialogBuilder adb = new AlertDialogBuilder(this);
        adb.setItems(items, new UnitPriceTypeListener(this));
        adb.setCancelListener(null);
        
        adb.create().show();
        
        return true;
    }
    
    @Override
    protected void onStop()
    {
        UnitPriceDbHelper helper = new UnitPriceDbHelper(this, this);
        SQLiteDatabase db = helper.getWritableDatabase();
        
        // All sets are written back each time the activity stops, so edits made here or in the
        // detail activity are kept.
        helper.saveSets(db, unitPriceSets);
        helper.close();
        
        super.onStop();
    }
}
