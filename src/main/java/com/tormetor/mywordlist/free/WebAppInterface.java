package com.tormetor.mywordlist.free;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tormetor.mywordlist.free.ui.activities.TestActivity;

/**
 * Bridge whose public annotated methods are callable from WebView JavaScript.
 */
public class WebAppInterface {
    Context mContext;
    String data;
    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    /** Receive data from the web page and pass it to the activity */
    @JavascriptInterface
    public void sendData(String str) {
        // Assumes the context is a TestActivity; any other context makes the cast throw.
        data = str;
        Log.d("MWL", " send data " + str);
        ((TestActivity)mContext).loadTranslation(str);
    }
}
