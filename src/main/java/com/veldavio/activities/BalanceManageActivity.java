/*
 * Shows the enabled accounts as a list and, above it, a total balance line for the current
 * account. Tapping a row opens BalanceDetailActivity with that record's id under request code 3.
 * When that screen returns RESULT_OK, the adapter is told to redraw and the total is computed
 * again. accountList is filled once, in loadAccounts, and both the adapter and updateTotal read
 * it.
 */
package com.veldavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.AccountInfo;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.ActionBarView;
import com.veldavio.widget.BackPressListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BalanceManageActivity extends BaseActivity implements AdapterView.OnItemClickListener, BackPressListener {
    /**
     * Holds only enabled RecordInfo entries. It is null until loadAccounts runs, and it is never
     * rebuilt after that.
     */
    private List accountList;
    private ArrayAdapter accountAdapter;
    private TextView totalBalanceText;

    private void setupActionBar() {
        ActionBarView actionBar = (ActionBarView)findViewById(R.id.actionbar);
        actionBar.setTitle(getText(R.string.balance_manage));
        actionBar.setBackEnabled(true, this);
    }

    private void loadAccounts() {
        // Build the list of enabled accounts and its adapter.
        accountList = new ArrayList();
        List values = SystemEngine.getInstance(this).getAccounts();
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            RecordInfo r = (RecordInfo)iter.next();
            // Disabled records are left out, so they neither appear in the list nor count toward
            // the total.
            if (r.enabled) accountList.add(r);
        }

        accountAdapter = new BalanceManageAdapter(this, this, accountList);
        ListView list = (ListView)findViewById(R.id.list);
        list.setAdapter(accountAdapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Adds start plus change amounts for the listed records and formats the result with the
     * current account's formatting.
     */
    private void updateTotal() {
        Account currentAccount = SystemEngine.getInstance(this).getAccountManager().getCurrentAccount();
        long total =  0;
        for (Iterator iter = accountList.iterator(); iter.hasNext();) {
            RecordInfo r = (RecordInfo)iter.next();

            AccountInfo ai = SystemEngine.getInstance(this).getBudgetManager().getAccountInfo(r.id);
            // A record with no budget info is skipped rather than counted as zero.
            if (ai == null) continue;
            
            // Only records whose account id equals the current account's id are summed. For
            // example, start amounts of 100 and 50 with changes of -30 and 20 give 140 when both
            // records match.
            if (r.account.id == currentAccount.id) {
                total += ai.startAmount + ai.changeAmount;
            }
        }

        totalBalanceText.setText(String.format("%s: %s", getText(R.string.title_primary_total), currentAccount.formatAmount(total)));
    }

    // ---------------------------------------------------------------------------------------------
    // Methods from superclass.
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the same one onItemClick passes to startActivityForResult.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Log.d("BalanceManageActivity", "onActivityResult():EDIT_BALANCE, need update list.");

                // Need refresh list.
                accountAdapter.notifyDataSetChanged();
                updateTotal();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_balance_list);
        
        totalBalanceText = (TextView)findViewById(R.id.tv_total_balance);

        setupActionBar();
        // updateTotal has to run after loadAccounts, because it iterates accountList, which is
        // null before then.
        loadAccounts();
        updateTotal();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast relies on the adapter being built over accountList, which holds only RecordInfo
        // objects.
        RecordInfo record = (RecordInfo)parent.getItemAtPosition(position);

        Intent intent = new Intent();
        intent.setClass(this, BalanceDetailActivity.class);
        intent.putExtra("com.veldavio.record_id", record.id);
        startActivityForResult(intent, 3);
    }
}
