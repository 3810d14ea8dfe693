/*
 * Handles a selection in one of the two translate language spinners. It refreshes the translate
 * web view, saves the chosen language code in MyApp as the source or target language, and
 * retranslates the text in et_translate. The fragment's mUpdateUI flag gates the retranslation, so
 * one selection can be used up only to set that flag.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.LanguageEntity;

class SectionTranslateItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final WordActivity.SectionTranslateFragment fragment;
    final ArrayAdapter languagesSpinnerAdapter;
    /**
     * True for the spinner whose choice is saved as the source language, false for the one saved
     * as the target.
     */
    final boolean source;

    SectionTranslateItemSelectedListener(WordActivity.SectionTranslateFragment sectionTranslateFragment, ArrayAdapter arrayAdapter, boolean fromTop) {
        this.fragment = sectionTranslateFragment;
        languagesSpinnerAdapter = arrayAdapter;
        source = fromTop;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        //Get language code of the selected language
        LanguageEntity languageEntity = (LanguageEntity) languagesSpinnerAdapter.getItem(position);

        //Get text from word
        EditText wordEditText = fragment.rootView.findViewById(R.id.et_translate);

        // A null item leaves the web view, the saved languages and the flag all unchanged.
        if (languageEntity != null) {

            //Translate webView
            fragment.mWordActivity.updateTranslateWebView();

            //Save selected language
            if (source)
                MyApp.getInstance().setTranslateLanguageSource(languageEntity.code);
            else
                MyApp.getInstance().setTranslateLanguageTarget(languageEntity.code);

            // While mUpdateUI is false, a selection only sets it to true and skips translating;
            // each later selection translates the current text.
            if (fragment.mUpdateUI) {
                //Translate text
                fragment.translate(wordEditText.getText().toString(), false);
                Log.d("MWL", "TEXT TO TRANSLATE " + wordEditText.getText().toString());
            } else
                fragment.mUpdateUI = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
