/*
 * Callback that passes the maximum progress value for a named task.
 */
package com.tormetor.mywordlist.free.ui;

public interface OnTaskProgressSetMax {
    void OnTaskProgressSetMax(String inTask, Integer inMaxValue);
}
