/*
 * Gives activities an optional progress bar and a keyboard-hiding helper: a subclass registers its
 * bar through setProgressBar, after which show and hide toggle it, and onStop hides it so it is
 * not left showing.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public ProgressBar mProgressBar;

    public void setProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    public void showProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's layout space, unlike GONE, so surrounding views do not shift.
     */
    public void hideProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressBar();
    }
}
