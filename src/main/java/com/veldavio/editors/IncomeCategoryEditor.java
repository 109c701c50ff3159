/*
 * Edits an income category name in a dialog. createView fills the name from the stored income when
 * editingId is set. onConfirm checks the text and saves a SimpleInfo through the engine. An empty
 * name, a name owned by another income or a failed save shows a toast and keeps the dialog open. A
 * successful save notifies the listener and closes the dialog.
 */
package com.veldavio.editors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.ChangeResult;
import com.veldavio.data.DataType;
import com.veldavio.data.SimpleInfo;
import com.veldavio.data.SystemEngine;

public class IncomeCategoryEditor extends CategoryEditor {
    private EditText nameEdit;

    public IncomeCategoryEditor(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.income_cate_detail, null);
        this.nameEdit = (EditText) view.findViewById(R.id.edt_name);
        if (this.editingId != -1) {
            this.nameEdit.setText(SystemEngine.getInstance(getContext()).getIncome(this.editingId).name);
        }
        return view;
    }

    @Override
    public void onConfirm(int which) {
        // Only result -1 saves. Any other result falls through to dismiss.
        if (which == -1) {
            String text = this.nameEdit.getText().toString();
            if (text.length() == 0) {
                Toast.makeText(getContext(), R.string.g_err_invalid_name, Toast.LENGTH_SHORT).show();
                return;
            }
            SystemEngine engine = SystemEngine.getInstance(getContext());
            int id = engine.findIdByName(DataType.CATE_INCOME, text);
            // A name found on the record being edited counts as free, so saving without renaming
            // passes.
            if (id == -1 || id == this.editingId) {
                SimpleInfo info = new SimpleInfo();
                info.id = this.editingId;
                info.name = text;
                if (this.editingId == -1) {
                    info.enabled = true;
                } else {
                    // The enabled flag is not on the form, so an edit copies it from the stored
                    // income and a new income starts enabled.
                    info.enabled = engine.getIncome(this.editingId).enabled;
                }
                if (engine.saveInfo(info) != ChangeResult.SUCCEED) {
                    Toast.makeText(getContext(), R.string.g_err_database, Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.listener != null) {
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
        return this.editingId == -1 ? R.string.add_income_cate : R.string.edit_income_cate;
    }
}
