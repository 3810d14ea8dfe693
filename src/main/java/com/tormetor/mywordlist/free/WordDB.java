/*
 * Wraps a HuffmanDecompress reader opened over four file paths, serving word lookups and
 * translations. It relays task completion events to the one listener set on it. The constructor
 * must succeed for getWordInfo to return data, because lookups go through the field it sets.
 */
package com.tormetor.mywordlist.free;

import android.util.Log;

import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.ixvavia.HuffmanDecompress;
import com.ixvavia.TranslateEntity;
import com.ixvavia.WordInfo;

import java.io.IOException;
import java.util.List;

public class WordDB implements OnTaskCompleted {

    private static final String TAG = "MWL";
    private OnTaskCompletedListener mTaskCompletedListener;
    private HuffmanDecompress huffman;

    public void setOnTaskCompletedListener(OnTaskCompletedListener _mTaskCompletedListener) {
        mTaskCompletedListener = _mTaskCompletedListener;
    }
    /**
     * Receives the parameter and status relayed by onTaskCompleted.
     */
    public interface OnTaskCompletedListener {
       void onTaskCompleted(String sParam, TaskStatus status);
    }

    public  WordDB(String defXFilePath, String wordXFilePath, String defFilePath, String wordFilePath){

        try {
           // If opening throws, the exception is printed and huffman stays null. Later getWordInfo
           // calls then catch the failure and return null.
           huffman = new HuffmanDecompress(defXFilePath,wordXFilePath,defFilePath,wordFilePath);

        } catch (IOException e) {
            e.printStackTrace();
            if (huffman != null)
                huffman.Close();
        }
    }

    /**
     * Any exception yields null, so callers cannot tell a missing entry from a failed lookup.
     */
    public WordInfo getWordInfo(String str, int index) {
        try {
            return huffman.getWordInfo(str,index,MyApp.showPronunciation);
        } catch (Exception ex) {

        }
       return null;
    }
    /**
     * Unlike getWordInfo, exceptions here reach the caller.
     */
    public  List<TranslateEntity>  getTranslation(String str, String fromLang,String toLang) throws Exception {
        Log.d(TAG, "getTranslation: " + str);
        return HuffmanDecompress.getTranslation(str,fromLang, toLang);
    }

    /**
     * Relays the event to the listener set with setOnTaskCompletedListener. With none set, the
     * event is dropped.
     */
    @Override
    public void onTaskCompleted(String param, TaskStatus status) {
        if(mTaskCompletedListener!=null)
        mTaskCompletedListener.onTaskCompleted(param,status);
    }

}
