/*
 * Edits one item of a unit price compare set, or adds a new one, working directly on the static
 * sets held by UnitPriceCompareActivity. loadPriceItem takes the set and item indices from the
 * intent and fills the unit choices for the set's unit type; for an existing item it also loads
 * the item's values into the form. refresh validates the form and writes the item into the set. It
 * then recomputes the item's base price, re-sorts the set, recomputes savings and returns
 * RESULT_OK.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.AmountKeyListener;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.LocationButton;
import com.veldavio.widget.LocationValue;
import com.veldavio.widget.Refreshable;
import com.veldavio.widget.SpinnerModeTextView;

import java.util.Collections;
import java.util.Locale;

public class UnitPriceDetailActivity extends BasePasswordActivity 
    implements BackPressListener, Refreshable
{
    private EditText quantityEdit;
    private DigitInputBox priceInput;
    
    private SpinnerModeTextView unitTypeSpinner;
    
    private LocationButton locationButton;
    
    private EditText noteEdit;

    /**
     * Both point into the shared static list; priceItem is null while a new item is being added.
     */
    private UnitPriceSet priceSet;
    private UnitPriceItem priceItem;
    
    // initiate
    private void initActionBar()
    {
        // title label
        ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setTitle(getText(R.string.unit_price_detail));
        actionbar.setBackEnabled(true, this);
        
        // save button on the right
        View rightWidget = LayoutInflater.from(this).inflate(R.layout.actionbar_text_button, null);
        ((TextView)rightWidget.findViewById(R.id.text)).setText(R.string.g_btn_save);
        
        // set widget
        actionbar.setRightWidget(rightWidget);
        actionbar.setOnRightWidgetItemClickListener(this);
    }
    
    // load price item
    private void loadPriceItem()
    {
        // populate
        Intent intent = getIntent();
        
        int [] indices = intent.getIntArrayExtra("cmp set & item index");
        // The set is fetched from the compare activity's static list, so that list must already be
        // loaded.
        priceSet = (UnitPriceSet) UnitPriceCompareActivity.getUnitPriceSets()
                .get(indices[0]);
        
        int childIndex = indices[1];
        
        priceInput = (DigitInputBox) findViewById(R.id.dib_price);
        
        quantityEdit = (EditText) findViewById(R.id.edt_quantity);
        quantityEdit.setKeyListener(new AmountKeyListener(false, true));
        
        unitTypeSpinner = (SpinnerModeTextView) findViewById(R.id.smt_unit_type);
        
        int resId = 0;
        
        // Unit names follow the set's unit type; the same four arrays supply the names in
        // UnitPriceCompareActivity.
        switch (priceSet.unitType)
        {
            case WEIGHT:
                resId = R.array.weight_unit_list;
            break;
            
            case VOLUME:
                resId = R.array.volume_unit_list;
            break;
            
            case EACH:
                resId = R.array.each_unit_list;
            break;
            
            case LENGTH:
                resId = R.array.length_unit_list;
            break;
        }
        
        // The set's type name is picked by its enum ordinal, so unit_type_list must list the types
        // in UnitType order.
        String title = String.format(getText(R.string.select_unit_dlg_title).toString(),
                getResources().getStringArray(R.array.unit_type_list)[priceSet.unitType.ordinal()]);
        
        unitTypeSpinner.setOptions(getText(R.string.unit_title), title,
                getResources().getTextArray(resId), 0);
        
        initLocationButton();
        
        noteEdit = (EditText) findViewById(R.id.edt_note);
        
        // existing item, set value
        if (childIndex != -1)
        {
            // Fields are read back the way refresh writes them.
            priceItem = (UnitPriceItem) priceSet.items.get(childIndex);
            
            // item
            priceInput.setValue(priceItem.price);
            // Three decimals match the rounding in refresh, with the point that refresh parses.
            quantityEdit.setText(String.format(Locale.ENGLISH, "%.3f", priceItem.quantity));
            unitTypeSpinner.setSelection(priceItem.unitIndex);
            noteEdit.setText(priceItem.note);
            locationButton.setValue(new LocationValue(priceItem.latitude,
                    priceItem.longitude, priceItem.locationName) );
        }
        else
        {
            priceItem = null;
            // A new item starts on the unit last saved in this set.
            unitTypeSpinner.setSelection(priceSet.latestUindex);
        }
    }

    private void initLocationButton()
    {
        locationButton = (LocationButton) findViewById(R.id.btn_location);
        locationButton.setOwner(new ActivityLauncher(this));
    }
    @Override
    public void onBack()
    {
        finish();
    }

    @Override
    public void refresh()
    {   
        Long input = priceInput.getValue();
        
        if (input == null)
        {
            // An empty or invalid price stops the save and keeps the screen open.
            Toast.makeText(this, getText(R.string.err_invalid_uprice).toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        
        long price = input.longValue();
        
        String stQuantity = quantityEdit.getText().toString();
        // The value stays -1 when the text does not parse, so the check below rejects it just like
        // zero or a negative value.
        double quantity = -1;
        
        // Rounding example: 2.3456 becomes 2345.6, rounds to 2346, and is divided back to 2.346.
        try
        {
            // round to 3 decimal places
            quantity = Math.round(Double.valueOf(stQuantity).doubleValue() * 1000) / 1000.0;
        }
        catch (NumberFormatException e) {}
        
        if (quantity <= 0)
        {
            Toast.makeText(this, getText(R.string.err_invalid_quantity).toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        
        int unitIndex = unitTypeSpinner.getSelectedItemPosition();
        String note = noteEdit.getText().toString();
        
        // get location
        LocationValue lv = locationButton.getValue();
        
        // A new item is appended and then sorted into place; an existing item is updated in place.
        if (priceItem == null)
        {
            priceItem = new UnitPriceItem(price, 
                    quantity, unitIndex, 
                    note, lv.latitude, lv.longitude, lv.address);
            
            // add item
            priceSet.items.add(priceItem);
        }
        else
        {
            priceItem.set(price, quantity, unitIndex, note, lv.latitude,
                    lv.longitude, lv.address);
        }
        
        // Follows the same sequence as loading in UnitPriceCompareActivity: base price, then sort,
        // then savings.
        priceSet.computeBasePrice(priceItem);
        
        // sort
        Collections.sort(priceSet.items);

        // re-compute savings
        priceSet.computeSavings();

        // Remembered so the next new item in this set defaults to this unit.
        priceSet.latestUindex = unitIndex;
        
        // Only this path sets RESULT_OK, so the list activity redraws only after a save.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the location button to handle.
        locationButton.onPickerResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.unit_price_compare_detail);
        
        // Set before anything else, so leaving by back, or finishing early, reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        
        initActionBar();
        loadPriceItem();
    }
}
