/*
 * Drives the add, edit and predefine form for a transfer between two accounts. loadRecord reads
 * the stored transfer into baseRecord. initViews casts that record, fills both account spinners
 * from one shared items list, and shows or hides the destination amount row. validateInput,
 * hasAmountOrTagChanges and buildRecord all read the spinners' selected positions as indices into
 * that same items list, so the list must stay in step with the spinner options. A separate
 * destination amount is kept only when the two chosen entries belong to different accounts;
 * otherwise the record stores -2 in toAmount.
 */
package com.veldavio.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.DataBaseHelper;
import com.veldavio.data.DataType;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransBase;
import com.veldavio.data.TransferTrans;
import com.veldavio.widget.DigitInputBox;
import com.veldavio.widget.FooterBarView;
import com.veldavio.widget.OnItemClickListener;
import com.veldavio.widget.SpinnerModeTextView;

import java.util.ArrayList;
import java.util.List;

public class TransferDetailFragment extends RecordFragmentBase implements OnItemClickListener
{
    // from account view
    private SpinnerModeTextView fromSpinner;
    
    // to account spinner
    private SpinnerModeTextView toSpinner;
    
    // amount for the "amount to account"
    private DigitInputBox amountToInput;
    
    // if the "to amount" text view group is visible
    private boolean amountToVisible = true;
    
    /**
     * Views shown or hidden together by setAmountToVisible; initViews fills it with the
     * destination amount row only.
     */
    private List amountToRows = null;
    
    // input record
    private TransferTrans transferRecord = null;

    private void setAmountToVisible(boolean visible)
    {
        // Returns early when nothing changes. Because the flag starts true, only a call with false
        // changes the rows the first time.
        if (amountToVisible == visible)
            return;
        
        amountToVisible = visible;
        
        int visibility = amountToVisible ? View.VISIBLE : View.GONE;

        for (View row : (List<View>) amountToRows)
        {
            row.setVisibility(visibility);
        }
    }
    
    // load the account spinners, selecting the given from/to accounts
    private void loadAccountSpinners(int fromAccountId, int toAccountId)
    {
        // Both spinners share this list, so position n in either spinner is items.get(n). The list
        // is rebuilt on every reload.
        if (items == null)
            items = new ArrayList();
        else
            items.clear();
        
        ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        
        SystemEngine engine = SystemEngine.getInstance(activity);
        
        int fromIndex = 0;
        int toIndex = 0;
        
        for (RecordInfo info : (List<RecordInfo>) engine.getAccounts())
        {
            // Disabled accounts are left out, except those the record being edited already uses,
            // so an old transfer can still show its own accounts.
            if (!info.enabled && (transferRecord == null 
                || (transferRecord.fromAccountId != info.id &&
                transferRecord.toAccountId != info.id)) )
                continue;
            
            items.add(info);
            CharSequence s = formatRecordItem(info);
            list.add(s);
            
            // An id that is not found leaves the index at 0, so a new record (ids -1) starts with
            // the first listed account on both sides.
            if (fromAccountId == info.id)
                fromIndex = items.size() - 1;
            
            if (toAccountId == info.id)
                toIndex = items.size() - 1;
        }
        
        CharSequence[] options = null;
        
        // With no accounts the options stay null.
        if (list.size() > 0)
        {
            options = new CharSequence[list.size()];
            list.toArray(options);
        }
        
        fromSpinner.setOptionsWithTitle(R.string.from_account, R.string.g_dlg_acnt_cate_title, options, fromIndex);
        toSpinner.setOptionsWithTitle(R.string.to_account, R.string.g_dlg_acnt_cate_title, options, toIndex);
    }

    // update visibility of the "amount to" row
    private void updateAmountVisibility()
    {
        int fromIndex = fromSpinner.getSelectedItemPosition();
        int toIndex = toSpinner.getSelectedItemPosition();
        
        // A missing selection on either side hides the destination amount.
        if (fromIndex < 0 || toIndex < 0)
        {
            setAmountToVisible(false);
        }
        else
        {
            RecordInfo fromInfo = (RecordInfo) items.get(fromIndex);
            RecordInfo toInfo = (RecordInfo) items.get(toIndex);
            // Compares the ids of the entries' account objects rather than the entries themselves,
            // so two entries belonging to the same account hide the row.
            setAmountToVisible(fromInfo.account.id != toInfo.account.id);
        }
    }
    
    @Override
    protected void loadRecord()
    {
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(activity);  
        Cursor cur = dbHelper.queryRecord(DataType.REC_TRANSFER, recordId);

        // read record
        baseRecord = DataBaseHelper.readTransfer(cur);
        // The cursor is closed right after reading; the transfer stays in baseRecord for
        // initViews.
        cur.close();
    }

    @Override
    protected void onDateTimeSet(int accountIndex, int cateIndex)
    {
        // reload the account spinners: the new account goes to "to", "from" keeps its account
        int fromIndex = fromSpinner.getSelectedItemPosition();
        loadAccountSpinners(fromIndex < 0 ? -1 : ((RecordInfo) items.get(fromIndex)).id, cateIndex);
        updateAmountVisibility();
    }

    @Override
    protected void initViews(View contentView)
    {
        super.initViews(contentView);
        
        int fromAccountId = -1;
        int toAccountId = -1;
        
        // baseRecord comes from loadRecord and may be null, which the null checks below treat as a
        // record with no preset values.
        transferRecord = (TransferTrans) baseRecord;
        
        amountToRows = new ArrayList(); 
        amountToRows.add(contentView.findViewById(R.id.row_amount_to));
        
        amountToInput = (DigitInputBox) contentView.findViewById(R.id.dib_amount_to);
        
        if (transferRecord != null)
        {
            // -2 marks a stored transfer with no destination amount, as written by buildRecord, so
            // the input is left empty.
            if (transferRecord.toAmount != -2L)
            {
                amountToInput.setValue(transferRecord.toAmount);
            }
        }
        
        fromSpinner = (SpinnerModeTextView) contentView.findViewById(R.id.smt_from);
        fromSpinner.setOnSelectionChangedListener(this);

        toSpinner = (SpinnerModeTextView) contentView.findViewById(R.id.smt_to);
        toSpinner.setOnSelectionChangedListener(this);
        
        if (transferRecord != null)
        {
            fromAccountId = transferRecord.fromAccountId;
            toAccountId = transferRecord.toAccountId;
        }
        
        // load spinners
        loadAccountSpinners(fromAccountId, toAccountId);
        
        int titleResId = 0;
        
        // Both add modes share one title, as do the two predefine modes.
        switch (mode)
        {
            case ADD_REC:
            case ADD_PREDEFINED:
                titleResId = R.string.add_transfer;
            break;

            case EDIT_REC:
                titleResId = R.string.edit_transfer;
            break;

            case PREDEFINE_REC:
            case RE_PREDEFINE_REC:
                titleResId = R.string.predefine_transfer;
            break;
        }
        
        title = activity.getResources().getText(titleResId);
        
        // show or hide the "amount to" row
        updateAmountVisibility();
    }

    @Override
    protected void setupFooterItems(FooterBarView footerView)
    {
        footerView.addItem(3, 
                getText(R.string.add_account_cate), getResources().getDrawable(R.drawable.cate_account));

        footerView.addItem(2, 
                getText(R.string.add_tag_cate), getResources().getDrawable(R.drawable.cate_tag));
    }

    @Override
    public void onItemClick(View v, int index)
    {
        // Both spinners report selection changes here, so the destination amount row follows every
        // change of either account.
        updateAmountVisibility();
    }

    @Override
    protected boolean hasTemporaryItems()
    {
        SystemEngine engine = SystemEngine.getInstance(activity);
        
        // True when either stored account has since been disabled.
        return !engine.getAccount(transferRecord.fromAccountId).enabled ||
                !engine.getAccount(transferRecord.toAccountId).enabled;
    }

    @Override
    protected boolean validateInput()
    {
        boolean isGood = false;
        
        int fromAccount = fromSpinner.getSelectedItemPosition();
        int toAccount = toSpinner.getSelectedItemPosition();
        
        // Picking the same entry on both sides, or leaving one side empty, gives the same-account
        // error.
        if (fromAccount < 0 || toAccount < 0 || fromAccount == toAccount)
        {
            Toast.makeText(activity, getText(R.string.err_same_account).toString(), Toast.LENGTH_SHORT).show();
        }
        else if (amountToVisible && amountToInput.getValue() == null)
        {
            // The destination amount is required only while its row is visible.
            Toast.makeText(activity, getText(R.string.g_err_invalid_amount).toString(), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The base class's shared checks run only after the transfer-specific ones pass.
            isGood = super.validateInput();
        }
        
        return isGood;
    }

    @Override
    protected boolean hasAmountOrTagChanges()
    {
        int fromIndex = fromSpinner.getSelectedItemPosition();
        int toIndex = toSpinner.getSelectedItemPosition();
        
        RecordInfo fromInfo = (RecordInfo) items.get(fromIndex);
        RecordInfo toInfo = (RecordInfo) items.get(toIndex);
        
        // change account
        if (fromInfo.id != transferRecord.fromAccountId || toInfo.id != transferRecord.toAccountId)
        {
            // A changed account on either side counts as a change even when the amounts match.
            return true;
        }
        
        // The destination amount is compared only while its row shows; a hidden row cannot differ.
        if (amountToVisible && transferRecord.toAmount != amountToInput.getValue().longValue())
        {
            return true;
        }
        
        return super.hasAmountOrTagChanges();
    }

    @Override
    protected TransBase buildRecord()
    {
        TransferTrans trans = new TransferTrans();
        
        int fromIndex = fromSpinner.getSelectedItemPosition();
        int toIndex = toSpinner.getSelectedItemPosition();
        
        // Positions are read as indices into items, matching how loadAccountSpinners built both
        // spinners.
        trans.fromAccountId = ((RecordInfo)items.get(fromIndex)).id;
        trans.toAccountId = ((RecordInfo)items.get(toIndex)).id;
        
        if (amountToVisible)
        {
            trans.toAmount = amountToInput.getValue();
        }
        else
        {
            // -2 stands for no separate destination amount; initViews checks for this value when
            // loading.
            trans.toAmount = -2L;
        }
        
        return trans;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.transfer_detail;
    }

    @Override
    protected String getWarningMessage()
    {
        return null;
    }
}
