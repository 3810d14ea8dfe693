/*
 * Callback that hands over a WordEntity after it has been updated.
 */
package com.tormetor.mywordlist.free.ui;

import com.tormetor.mywordlist.free.db.entity.WordEntity;

public interface OnWordUpdated {
    void onWordUpdated(WordEntity updatedWordEntity);
}
