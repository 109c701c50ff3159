/*
 * Kinds of categories and records; the record ordinals are embedded into SQL as table_index
 * values.
 */
package com.veldavio.data;

public enum DataType {
    CATE_EXP_MAJOR,
    CATE_EXP_SUB,
    CATE_INCOME,
    CATE_ACCOUNT,
    CATE_TAG,
    
    REC_EXPENSE,
    REC_INCOME,
    REC_TRANSFER,
    SCHEDULED_TRANS,
    RECORD_TEMPLATE
}
