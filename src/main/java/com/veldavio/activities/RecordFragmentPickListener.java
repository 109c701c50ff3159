package com.veldavio.activities;

import com.veldavio.editors.CategoryEditor;
import com.veldavio.editors.CategoryEditorListener;

class RecordFragmentPickListener implements CategoryEditorListener {
	final RecordFragmentBase fragment;
	private final int type;
	RecordFragmentPickListener(final RecordFragmentBase fragment, final int type) {
        this.fragment=fragment;
        this.type=type;
    }
	/**
	 * Called with the id of the saved item.
	 * @param id the id of the item.
	 */
	@Override
	public void onCategorySaved(CategoryEditor dialog, int id) {
		// Type 2 means a tag was saved: the id joins the selection and the picker reopens. Other
		// types pass the id on with their type.
		if(type==2) {
			// in case new tag is added, reset the tag list list and display
			fragment.selectedTagIds.add(Integer.valueOf(id));
			fragment.showTagPicker(fragment.selectedTagIds);
		} else
			fragment.onDateTimeSet(type,id);
		
	}
}
