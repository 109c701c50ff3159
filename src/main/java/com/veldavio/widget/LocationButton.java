/*
 * A button that shows a chosen location as its text and opens a LocationInfoDialog when tapped.
 * The latitude, longitude and address live in three fields: reset marks them invalid with the
 * out-of-range value 182, and refreshText turns them into the label through formatLabel. setOwner
 * must be called before any click, since onClick throws without a host; it also drops any open
 * dialog and clears the value. Picker results are forwarded to the open dialog through
 * onPickerResult.
 */
package com.veldavio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.veldavio.R;
import com.veldavio.data.GeoUtil;

public class LocationButton extends Button implements OnClickListener {
	
	LocationInfoDialog locationDialog;
	
	double latitude;
	double longitude;
	String address;
	
	private ActivityHost owner;
	
	/**
	 * Returns an empty label when lat fails GeoUtil.isValidCoordinate. Otherwise it returns the
	 * address if it is non-empty, or else the coordinates formatted with loc_btn_txt_format.
	 * address must be non-null when lat is valid.
	 */
	public static String formatLabel(Context context, double lat, double lon, String address)
	{
		String label = "";
    	if (GeoUtil.isValidCoordinate(lat)) {
    		if (address.length() > 0) {
    			label = address;
    		} else {
    			label = String.format(context.getText(R.string.loc_btn_txt_format).toString(),
    					lat, lon);
    		}
    	}
    	return label;
	}
	
	final void reset()
	{
		longitude = 182;   // invalid
		latitude = 182;
		address = "";
	}
	
	final void refreshText()
	{
		setText(formatLabel(getContext(), latitude, longitude, address));
	}
	
	public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        owner = null;
        locationDialog = null;
        
    }
	
	public void onPickerResult(int request, int result, Intent data)
	{
		// Only a RESULT_OK reply to request code 65280 is used, and missing extras default to 182;
		// on that path locationDialog must be non-null.
		if ((result == Activity.RESULT_OK)
				&& (request == 65280))
		{
			double lat, lon;
        	lat = data.getDoubleExtra("lat", 182.0);
        	lon = data.getDoubleExtra("lon", 182.0);
        	locationDialog.setLocation(lat, lon);
		}
		// no response for error
	}
	
	public LocationValue getValue()
    {
		return new LocationValue(latitude, longitude, address);
    }

	@Override
	public void onClick(View v) {
		
		if (owner == null) {
			throw new RuntimeException("Owner is null");
		}
		
		// A click while a dialog already exists is ignored. A new dialog is seeded with the
		// current value only when latitude is valid.
		if (locationDialog == null) {
			locationDialog = new LocationInfoDialog(owner);
			if (GeoUtil.isValidCoordinate(latitude)) {
				locationDialog.lat = latitude;
				locationDialog.lon = longitude;
				locationDialog.address = address;
			}
			locationDialog.setListener(new LocationButtonDismissListener(this));
			locationDialog.show();
		}	
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) 
    {
        throw new RuntimeException("setOnClickListener invalid for LocationButton");
    }

	@Override
	protected void onFinishInflate() {
        super.setOnClickListener(this);
        super.onFinishInflate();
        setBackgroundResource(R.drawable.edittext_background);
    }
	
	public void setOwner(ActivityHost host)
    {
		// Replacing the host discards any open dialog and resets the value, so the button then
		// shows an empty label.
		owner = host;
		if (locationDialog != null) {
			locationDialog.dismissDialog();
			locationDialog = null;
		}
    	reset();
    	refreshText();
    }
	
	public void setValue(LocationValue value)
    {
    	// value must be non-null; its address feeds formatLabel, so it should not be null while
    	// the latitude is valid.
    	latitude = value.latitude;
    	longitude = value.longitude;
    	address = value.address;
    	refreshText();
    }
	
}
