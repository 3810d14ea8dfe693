package com.tormetor.mywordlist.free.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormetor.mywordlist.free.WebAppInterface;

/**
 * A page whose JavaScript hands text to the app through WebAppInterface.sendData ("Android" in
 * the page); loadTranslation shows that text.
 */
public class TestActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        setContentView(mWebView);
    }

    // Called on the WebView's JavaScript thread.
    public void loadTranslation(String text) {
        // Escaped so the text shows as written rather than being parsed as markup. loadData has to
        // run on the UI thread.
        runOnUiThread(() -> mWebView.loadData("<p>" + TextUtils.htmlEncode(text) + "</p>", "text/html", "UTF-8"));
    }
}
