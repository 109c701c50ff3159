/*
 * Shows the toolbox menu and opens one of three tool activities when its entry is tapped.
 * onCreateView inflates the layout, caches the host activity and makes this fragment the click
 * listener for each entry. onClick then maps the tapped view id to an activity class and starts
 * it.
 */
package com.veldavio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.R;

public class ToolBoxFragment extends MenuFragment implements View.OnClickListener
{
    private Activity activity;

    // binding click listeners
    private void bindClickListeners(View view)
    {
        view.findViewById(R.id.toolbox_tip_calc).setOnClickListener(this);
        view.findViewById(R.id.toolbox_discount_calc).setOnClickListener(this);
        view.findViewById(R.id.toolbox_uprice_compare).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();

        switch (view.getId())
        {
            case R.id.toolbox_tip_calc:
                intent.setClass(activity, TipCalculatorActivity.class);
            break;

            case R.id.toolbox_discount_calc:
                intent.setClass(activity, DiscountCalculatorActivity.class);
            break;

            case R.id.toolbox_uprice_compare:
                intent.setClass(activity, UnitPriceCompareActivity.class);
            break;
        }
        
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_toolbox, null);
        // Cached before the listeners are bound, because onClick uses it as the context for every
        // intent it launches.
        activity = getActivity();
        
        bindClickListeners(view);
        return view;
    }
}
