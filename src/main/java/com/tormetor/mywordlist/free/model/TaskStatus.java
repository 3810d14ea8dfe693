/*
 * Mutable result holder that each background task fills and passes, with its task name, to a
 * completion listener.
 */
package com.tormetor.mywordlist.free.model;

import android.util.Pair;

import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.ixvavia.WordInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskStatus
{
    public List<Pair<Integer, String>> messagesList;
    public boolean success;
    public WordEntity wordEntity;
    public WordInfo wordInfo;

    public Object result;
    public String successMessage;
    public String errorMessage;
    public int resultId;
    public String filePath;


    //constructor
    public TaskStatus()
    {
        messagesList = new ArrayList<>();
        // Success starts true, so a task that finishes without an exception reports success
        // without setting it. resultId is left at Java's default 0.
        success = true;
        wordEntity = null;
        wordInfo = null;
        result = null;
        successMessage = null;
        errorMessage = null;
        filePath = null;
    }


}
