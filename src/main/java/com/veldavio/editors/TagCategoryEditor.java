/*
 * Edits a tag name in a dialog and reuses the income layout because only a name is shown. When
 * editing, createView fills the name from the stored tag. onConfirm rejects empty names and names
 * owned by another tag, then saves a FlagInfo through the engine. Failures show a toast and leave
 * the dialog open. A successful save notifies the listener and then dismisses the dialog.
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
import com.veldavio.data.FlagInfo;
import com.veldavio.data.SystemEngine;

public class TagCategoryEditor extends CategoryEditor {
    private EditText nameEdit;

    public TagCategoryEditor(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.income_cate_detail, null);
        this.nameEdit = (EditText) view.findViewById(R.id.edt_name);
        if (this.editingId != -1) {
            this.nameEdit.setText(SystemEngine.getInstance(getContext()).getTag(this.editingId).name);
        }
        return view;
    }

    @Override
    public void onConfirm(int which) {
        // Only result -1 saves. Any other result goes straight to dismiss.
        if (which == -1) {
            String text = this.nameEdit.getText().toString();
            if (text.length() == 0) {
                Toast.makeText(getContext(), R.string.g_err_invalid_name, Toast.LENGTH_SHORT).show();
                return;
            }
            SystemEngine engine = SystemEngine.getInstance(getContext());
            int id = engine.findIdByName(DataType.CATE_TAG, text);
            // The name passes if it is unused or belongs to the tag being edited.
            if (id == -1 || id == this.editingId) {
                FlagInfo info = new FlagInfo();
                info.id = this.editingId;
                info.name = text;
                if (this.editingId == -1) {
                    info.enabled = true;
                } else {
                    // The enabled flag is not on the form, so an edit copies it from the stored
                    // tag and a new tag starts enabled.
                    info.enabled = engine.getTag(this.editingId).enabled;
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
        return this.editingId == -1 ? R.string.add_tag_cate : R.string.edit_tag_cate;
    }
}
