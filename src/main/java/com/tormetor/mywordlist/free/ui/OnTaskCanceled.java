/*
 * Callback that reports that a named background task was cancelled.
 */
package com.tormetor.mywordlist.free.ui;

public interface OnTaskCanceled {
    void onTaskCanceled(String task);
}
