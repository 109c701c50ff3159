/*
 * Deletes one template when the confirm dialog reports a choice, whatever id was picked. The
 * delete goes through the TemplateManager returned by SystemEngine's getBackupManager.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.TemplateManager;
import com.veldavio.data.ListItem;
import com.veldavio.data.SystemEngine;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class TemplateDeleteListener implements DialogListener {
	final TemplateFragment fragment;
	
	private final ListItem template;

	TemplateDeleteListener(TemplateFragment fragment, ListItem template) {
		this.fragment = fragment;
		this.template = template;
	}

	@Override
	public void onItemSelected(ChoiceDialog dialog, int id) {
        SystemEngine systemEngine;
        TemplateManager backupManager;

        systemEngine = SystemEngine.getInstance(fragment.activity);
        backupManager = systemEngine.getBackupManager();

        // When deleteTemplate returns false, a long toast shows a database error. The dialog is
        // dismissed in either case.
        if (!backupManager.deleteTemplate(template.id))
            Toast.makeText(fragment.activity, R.string.g_err_database, Toast.LENGTH_LONG).show();

        dialog.dismiss();
	}
}
