/*
 * Edits a sub expense category, which belongs to a major category through its code field. The form
 * has a name field and a spinner listing the engine's majors. The owning major comes from the
 * stored sub when editing, or from setMajorId before show(). When it is known, the spinner is
 * preselected and hidden so the group cannot change. On confirm the spinner position is mapped
 * back to a major id through a fresh getMajors call and saved in a CodeInfo.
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
import com.veldavio.data.CodeInfo;
import com.veldavio.data.DataType;
import com.veldavio.data.ListInfo;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.SpinnerModeTextView;

import java.util.List;

public class SubExpenseCategoryEditor extends CategoryEditor {
    private SpinnerModeTextView groupSpinner;
    /**
     * -1 means no major has been fixed, so the spinner stays visible at position 0 for the user to
     * pick.
     */
    private int majorId = -1;
    private EditText nameEdit;

    public SubExpenseCategoryEditor(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.sub_exp_cate_detail, null);
        this.nameEdit = (EditText) view.findViewById(R.id.edt_name);
        this.groupSpinner = (SpinnerModeTextView) view.findViewById(R.id.smt_major_exp);
        List<ListInfo> majors = SystemEngine.getInstance(getContext()).getMajors();
        CharSequence[] data = new CharSequence[majors.size()];
        for (int i = 0; i < majors.size(); i++) {
            data[i] = ((ListInfo) majors.get(i)).name;
        }
        this.groupSpinner.setOptions(getContext().getText(R.string.expense_group), getContext().getText(R.string.exp_group_dlg_title), data, 0);
        if (this.editingId != -1) {
            CodeInfo sub = SystemEngine.getInstance(getContext()).getSub(this.editingId);
            this.nameEdit.setText(sub.name);
            // When editing, the stored code replaces any value given through setMajorId.
            this.majorId = sub.code;
        }
        if (this.majorId != -1) {
            // This is a linear search for the major's position. If no id matches, index ends at
            // majors.size(); for example, three majors with no match give 3.
            int index = 0;
            for (ListInfo info : majors) {
                if (info.id == this.majorId) {
                    break;
                }
                index++;
            }
            this.groupSpinner.setSelection(index);
            // The group is hidden once a major is known, so a sub created from or edited under a
            // major stays in that major.
            this.groupSpinner.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onConfirm(int which) {
        if (which == -1) {
            String text = this.nameEdit.getText().toString();
            if (text.length() == 0) {
                Toast.makeText(getContext(), R.string.g_err_invalid_name, Toast.LENGTH_SHORT).show();
                return;
            }
            SystemEngine engine = SystemEngine.getInstance(getContext());
            int id = engine.findIdByName(DataType.CATE_EXP_SUB, text);
            if (id == -1 || id == this.editingId) {
                CodeInfo info = new CodeInfo();
                info.id = this.editingId;
                info.name = text;
                // The position indexes a list fetched again here, so getMajors must return the
                // same order that createView used.
                info.code = ((ListInfo) SystemEngine.getInstance(getContext()).getMajors().get(this.groupSpinner.getSelectedItemPosition())).id;
                if (this.editingId == -1) {
                    info.enabled = true;
                } else {
                    // An edit keeps the stored enabled flag, which the form does not show.
                    info.enabled = engine.getSub(this.editingId).enabled;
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
        return this.editingId == -1 ? R.string.add_sub_expense_cate : R.string.edit_sub_expense_cate;
    }

    /**
     * Only takes effect if called before show(), since createView reads it. A stored sub's code
     * overrides it when editing.
     */
    public void setMajorId(int majorId) {
        this.majorId = majorId;
    }
}
