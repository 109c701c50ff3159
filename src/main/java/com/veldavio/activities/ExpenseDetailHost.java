/*
 * Lets widget code that expects an ActivityHost start activities through the fragment, so results
 * come back to the fragment's own onActivityResult.
 */
package com.veldavio.activities;

import android.content.Context;
import android.content.Intent;

import com.veldavio.widget.ActivityHost;

class ExpenseDetailHost implements ActivityHost {
    final ExpenseDetailFragment host;
    
    ExpenseDetailHost(ExpenseDetailFragment host) {
        this.host=host;
    }
    
    @Override
    public Context getContext() {
        return host.getActivity();
    }
    
    @Override
    public void startActivityForResult(Intent intent,int requestCode) {
       host.startActivityForResult(intent, requestCode);
    }
}
