/*
 * Holds the record templates loaded from the database in a list and keeps that list in step with
 * saves and deletes, announcing each change as a table_template database change.
 * addRecordFromTemplate clones a template's transaction, gives the copy the new amount, date and
 * an id of -1, and saves it through SystemEngine.
 */
package com.veldavio.data;

import com.veldavio.icons.LocationHelper;
import com.veldavio.icons.LocationResult;

import java.util.List;

public class TemplateManager {
	final SystemEngine manager;
	private List templates;
	
	public TemplateManager(SystemEngine mgr) {
		this.manager = mgr;
		this.templates = DataBaseHelper.getInstance(mgr.context).queryRecordTemplates();
	}
	
	public ListItem getTemplateById(int id) {
		// Linear scan; the first template with this id wins, and null means none matched.
		for (ListItem info : (List<ListItem>) this.templates) {
			if (info.id == id) {
				return info;
			}
		}
		return null;
	}
	
	public ListItem getTemplateByName(String name) {
		for (ListItem info : (List<ListItem>) this.templates) {
			if (info.label.equals(name)) {
				return info;
			}
		}
		return null;
	}
	
	public List getTemplates() {
		return this.templates;
	}
	
	public boolean saveTemplate(ListItem info) {
		int i = 0;
		// An id of -1 marks a new template that is appended after saving; an existing id replaces
		// the matching list entry, and nothing is added if no entry has that id.
		boolean isUpdate = info.id != -1;
		DataBaseHelper db = DataBaseHelper.getInstance(this.manager.context);
		boolean ret = db.saveRecordTemplate(info);
		if (ret) {
			if (isUpdate) {
				while (i < this.templates.size()) {
					if (((ListItem) this.templates.get(i)).id == info.id) {
						this.templates.set(i, info);
						break;
					}
					i++;
				}
			} else {
				this.templates.add(info);
			}
			NotifyCenter.getInstance().notifyDbChange("table_template");
		}
		return ret;
	}
	
	public boolean addRecordFromTemplate(ListItem template, long amount, DateTime date) {
		TransBase transaction = (TransBase) template.transaction.clone();
		// Changes go to the clone so the template's own transaction keeps its values; -1 is the
		// same new-item marker that saveTemplate uses.
		transaction.id = -1;
		transaction.amount = amount;
		transaction.date = date;
		if (transaction instanceof ExpenseTrans) {
			ExpenseTrans expense = (ExpenseTrans) transaction;
			// Fills latitude and longitude from the cached location, only when the
			// location status is 0.
			if (!GeoUtil.isValidCoordinate(expense.latitude)) {
				LocationResult loc = LocationHelper.getInstance(this.manager.context).getCachedLocation();
				if (loc != null && loc.status == LocationResult.STATUS_OK) {
					expense.latitude = loc.latitude;
					expense.longitude = loc.longitude;
				}
			}
		}
		return this.manager.saveGeneralInfo(transaction);
	}
	
	public boolean deleteTemplate(int id) {
		DataBaseHelper db = DataBaseHelper.getInstance(this.manager.context);
		boolean ret = db.deleteRecordTemplate(id);
		if (ret) {
			// ret becomes the list removal result, so it is false when the row was deleted but no
			// cached template had that id.
			ret = this.templates.remove(getTemplateById(id));
			NotifyCenter.getInstance().notifyDbChange("table_template");
		}
		return ret;
	}
}
