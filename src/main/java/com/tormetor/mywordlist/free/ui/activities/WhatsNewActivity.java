/*
 * Shows a fixed What's New screen: a toolbar with a back arrow and a title, plus a header and body
 * filled from string resources. When MyApp.darkMode is set, a dark style is laid over the theme.
 * Tapping the toolbar's home item closes the activity.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;

public class WhatsNewActivity extends AppCompatActivity {

    private Toolbar mTopToolbar;

    //Used for dark mode
    @Override
    public Resources.Theme getTheme() {
        // The dark style is applied on top of the base theme each time the theme is fetched, with
        // force set to true so its attributes override existing ones.
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whats_new);


        //Setup custom Toolbar
        mTopToolbar = findViewById(R.id.my_toolbar);
        // Setting the toolbar as the support action bar is what makes the getSupportActionBar
        // calls below act on this toolbar.
        setSupportActionBar(mTopToolbar);
        //Setup toolbar back button icon
        mTopToolbar.setNavigationIcon(R.drawable.ic_arrow);

        getSupportActionBar().setTitle("What's New");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        TextView tvWhatsNew = findViewById(R.id.tv_whats_new);
        TextView tvWhatsNewHeader = findViewById(R.id.tv_whats_new_header);
        String whatsNew = getString(R.string.whats_new);

        tvWhatsNewHeader.setText(R.string.whats_new_title);
        tvWhatsNew.setText(whatsNew);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item only finishes the activity; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
