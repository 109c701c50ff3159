/*
 * Single-method callback through which a KindEditor is handed to its receiver.
 */
package com.veldavio.widget;

public interface DataCallback {
    /**
     * 数据获取回调函数
     */
    public void accept(KindEditor editView);
}
