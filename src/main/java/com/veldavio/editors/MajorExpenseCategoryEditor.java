/*
 * Edits a major expense category name and reuses the income layout because only a name is shown.
 * When editing, createView fills the name from the stored major. onConfirm rejects empty names and
 * names owned by another major, then saves a ListInfo through the engine. Failures show a toast
 * and keep the dialog open. Success notifies the listener and closes the dialog.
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
import com.veldavio.data.ListInfo;
import com.veldavio.data.SystemEngine;

import java.util.ArrayList;

public class MajorExpenseCategoryEditor extends CategoryEditor {
    private EditText nameEdit;

    public MajorExpenseCategoryEditor(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.income_cate_detail, null);
        this.nameEdit = (EditText) view.findViewById(R.id.edt_name);
        if (this.editingId != -1) {
            this.nameEdit.setText(SystemEngine.getInstance(getContext()).getMajor(this.editingId).name);
        }
        return view;
    }

    @Override
    public void onConfirm(int which) {
        // Only result -1 saves. Any other result just dismisses.
        if (which == -1) {
            String text = this.nameEdit.getText().toString();
            if (text.length() == 0) {
                Toast.makeText(getContext(), R.string.g_err_invalid_name, Toast.LENGTH_SHORT).show();
                return;
            }
            SystemEngine engine = SystemEngine.getInstance(getContext());
            int id = engine.findIdByName(DataType.CATE_EXP_MAJOR, text);
            // The name passes if it is unused or belongs to the major being edited.
            if (id == -1 || id == this.editingId) {
                ListInfo info = new ListInfo();
                info.id = this.editingId;
                info.name = text;
                if (this.editingId == -1) {
                    info.enabled = true;
                    // A new major starts enabled with an empty item list, while an edit copies the
                    // stored enabled flag and items so the saved ListInfo carries them unchanged.
                    info.items = new ArrayList<>();
                } else {
                    info.enabled = engine.getMajor(this.editingId).enabled;
                    info.items = engine.getMajor(this.editingId).items;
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
        return this.editingId == -1 ? R.string.add_major_expense_cate : R.string.edit_major_expense_cate;
    }
}
