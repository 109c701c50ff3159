/*
 * Shows a dialog form for an account category with a name, a type chosen from the engine's account
 * types and a currency chosen from the account manager's accounts. When editing, the form is
 * filled from the stored record. On confirm it checks the name, copies the two spinner positions
 * back into list entries, saves a RecordInfo through the engine and notifies the listener. The
 * positions are indexes into lists fetched again at save time, so those lists must come back in
 * the same order as when the form was built.
 */
package com.veldavio.editors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.Account;
import com.veldavio.data.AccountList;
import com.veldavio.data.BookInfo;
import com.veldavio.data.ChangeResult;
import com.veldavio.data.DataType;
import com.veldavio.data.RecordInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.SpinnerModeTextView;

import java.util.List;

public class AccountCategoryEditor extends CategoryEditor {
    private EditText nameEdit;
    private SpinnerModeTextView currencySpinner;
    private SpinnerModeTextView typeSpinner;

    public AccountCategoryEditor(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.account_cate_detail, null);
        this.nameEdit = (EditText) view.findViewById(R.id.edt_name);
        List<BookInfo> types = SystemEngine.getInstance(getContext()).getAccountTypes();
        // Names are copied in list order, so spinner position i stands for types.get(i).
        CharSequence[] tdata = new CharSequence[types.size()];
        for (int i = 0; i < types.size(); i++) {
            tdata[i] = ((BookInfo) types.get(i)).name;
        }
        this.typeSpinner = (SpinnerModeTextView) view.findViewById(R.id.smt_type);
        this.typeSpinner.setOptions(getContext().getText(R.string.account_basic_type), getContext().getText(R.string.account_basic_type_dlg_title), tdata, 0);
        AccountList manager = SystemEngine.getInstance(getContext()).getAccountManager();
        List<Account> accounts = manager.getAccounts();
        CharSequence[] adata = new CharSequence[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            adata[i] = accounts.get(i).name;
        }
        this.currencySpinner = (SpinnerModeTextView) view.findViewById(R.id.smt_currency);
        this.currencySpinner.setOptions(getContext().getText(R.string.currency_title), getContext().getText(R.string.currency_dlg_title), adata, 0);
        // A new record preselects the manager's current account as its currency and keeps type
        // position 0.
        if (this.editingId == -1) {
            this.currencySpinner.setSelection(accounts.indexOf(manager.getCurrentAccount()));
        } else {
            // When editing, the stored record fills the name, and its type and currency positions
            // are found by indexOf in the lists just built.
            RecordInfo info = SystemEngine.getInstance(getContext()).getAccount(this.editingId);
            this.nameEdit.setText(info.name);
            this.typeSpinner.setSelection(types.indexOf(info.book));
            this.currencySpinner.setSelection(accounts.indexOf(info.account));
        }
        return view;
    }

    @Override
    public void onConfirm(int which) {
        // Only result -1 saves. Any other result only closes the dialog.
        if (which == -1) {
            String text = this.nameEdit.getText().toString();
            // An empty name shows a toast and returns without dismissing, so the user can correct
            // the input.
            if (text.length() == 0) {
                Toast.makeText(getContext(), R.string.g_err_invalid_name, Toast.LENGTH_SHORT).show();
                return;
            }
            SystemEngine engine = SystemEngine.getInstance(getContext());
            int id = engine.findIdByName(DataType.CATE_ACCOUNT, text);
            // The name passes if no record has it, or if the record that has it is the one being
            // edited. For example, editing id 5 while keeping its name gives findIdByName 5, which
            // equals editingId.
            if (id == -1 || id == this.editingId) {
                RecordInfo info = new RecordInfo();
                info.id = this.editingId;
                info.name = text;
                info.book = (BookInfo) SystemEngine.getInstance(getContext()).getAccountTypes().get(this.typeSpinner.getSelectedItemPosition());
                info.account = (Account) SystemEngine.getInstance(getContext()).getAccountManager().getAccounts().get(this.currencySpinner.getSelectedItemPosition());
                if (this.editingId == -1) {
                    info.enabled = true;
                } else {
                    // The form has no control for the enabled flag, so an edit keeps the stored
                    // value and a new record starts enabled.
                    info.enabled = engine.getAccount(this.editingId).enabled;
                }
                ChangeResult result = engine.saveInfo(info);
                if (result != ChangeResult.SUCCEED) {
                    // A currency change refused with CUR_CHG_REJECT gets its own message about
                    // transfers. Other failures show a database error. Both return with the dialog
                    // still open.
                    if (result == ChangeResult.CUR_CHG_REJECT) {
                        Toast.makeText(getContext(), R.string.err_account_has_transfer, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.g_err_database, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (this.listener != null) {
                    this.listener.onCategorySaved(this, info.id);
                }
            } else {
                Toast.makeText(getContext(), R.string.g_err_duplicate_name, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        dismiss();
    }

    @Override
    protected int getTitleRes() {
        return this.editingId == -1 ? R.string.add_account_cate : R.string.edit_account_cate;
    }
}
