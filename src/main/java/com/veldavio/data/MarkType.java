package com.veldavio.data;

/**
 * Package-private: visible only within com.veldavio.data.
 */
enum MarkType {
    NONE, CHECK_MARK, ADD_MARK;
}
