/*
 * Reacts to a checkbox toggle in the study section. It updates the matching CheckedItemEntity in
 * the fragment's mWordGroupNames list, then asks the fragment's view model to add or remove that
 * list id for the current word. The checkbox's tag must hold the row's position in that list.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.util.Log;
import android.widget.CompoundButton;

import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;

class SectionStudyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final WordActivity.SectionStudyFragment fragment;

    SectionStudyCheckedChangeListener(WordActivity.SectionStudyFragment sectionStudyFragment) {
        this.fragment = sectionStudyFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("MWL", "onCheckedChanged");

        // The tag is cast straight to int, so a checkbox whose tag is missing or not an Integer
        // throws here.
        int position = (int) buttonView.getTag();
        CheckedItemEntity checkedItemEntity = fragment.mWordGroupNames.get(position);

        checkedItemEntity.setChecked(isChecked);

        Log.d("MWL", "onCheckedChanged: checkedItemEntity.id " + checkedItemEntity.id);
        Log.d("MWL", "onCheckedChanged: checkedItemEntity.name " + checkedItemEntity.name);
        Log.d("MWL", "onCheckedChanged: checkedItemEntity.getChecked " + checkedItemEntity.getChecked());

        if (isChecked) {
            fragment.mWordViewModel.addListToWord(checkedItemEntity.id);
        } else {
            fragment.mWordViewModel.removeListFromWord(checkedItemEntity.id);
        }

    }
}
