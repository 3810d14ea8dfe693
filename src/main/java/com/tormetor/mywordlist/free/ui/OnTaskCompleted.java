/*
 * Callback that receives a finished task's name and its TaskStatus result.
 */
package com.tormetor.mywordlist.free.ui;

import com.tormetor.mywordlist.free.model.TaskStatus;

public interface OnTaskCompleted
{
    void onTaskCompleted(String task, TaskStatus result);
}
