/*
 * Enumerates the seven editing modes for records, predefined records and templates.
 */
package com.veldavio.activities;

public enum RecordEditMode {
    ADD_REC,
    EDIT_REC,
    PREDEFINE_REC,
    RE_PREDEFINE_REC,
    ADD_PREDEFINED,
    ADD_TEMPLATE,
    EDIT_TEMPLATE;
}
