package com.veldavio.widget;

/**
 * 地址框关闭后结果
 */
public enum LocationDialogResult {
    /**
     * 已设置
     */
    SAVED,
    /**
     * 已删除
     */
    DELETED,
    /**
     * 已取消
     */
    CANCEL
}
