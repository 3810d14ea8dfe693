/*
 * Callback that passes the current progress value for a named task.
 */
package com.tormetor.mywordlist.free.ui;

public interface OnTaskProgressUpdated {
    void OnTaskProgressUpdated(String inTask, Integer inProgressValue);
}
