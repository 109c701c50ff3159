/*
 * Runs on the UI thread after a CSV export, closing the progress dialog and showing either the
 * exported lines or a failure message.
 */
package com.veldavio.activities;

import com.veldavio.R;
import com.veldavio.widget.dialog.AlertDialogBuilder;

import java.util.Iterator;
import java.util.List;

class SearchExportResultTask implements Runnable {
	SearchExportResultTask(SearchExportTask task, List lines) {
		this.task = task;
		this.lines = lines;
	}
	
	final SearchExportTask task;
	
	private final List lines;
	
	@Override
	public void run() {
		this.task.activity.progressDialog.dismiss();
		this.task.activity.progressDialog = null;
		
		AlertDialogBuilder builder = new AlertDialogBuilder(this.task.activity);
		
		// A null list means the export failed.
		if (this.lines != null) {
			// CSV is exported successfully.
			builder.setTitle(R.string.export_succeed);
			String message = "";
			// Lines are joined with newlines and no trailing one, so lines a and b give a,
			// newline, b; an empty list gives an empty message.
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				String line = (String) iter.next();
				if (message.length() > 0) {
					message += "\n";
				}
				message += line;
			}
			builder.setMessage(message).setPositiveButton(null);
		} else {
			builder.setTitle(R.string.export_failed);
			builder.setMessage(R.string.err_export_failed_msg).setPositiveButton(null);
		}
		
		builder.create().show();
	}
}
