/*
 * Callback that receives the editor that saved a category and the saved record's id.
 */
package com.veldavio.editors;

public interface CategoryEditorListener {
    void onCategorySaved(CategoryEditor categoryEditor, int i);
}
