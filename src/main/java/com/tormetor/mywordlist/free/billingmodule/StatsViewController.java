package com.tormetor.mywordlist.free.billingmodule;

import com.tormetor.mywordlist.free.ui.activities.StatsActivity;

/**
 * The statistics screen's purchase state, as TestViewController keeps the word page's.
 */
public class StatsViewController extends TestViewController {

    public StatsViewController(StatsActivity activity) {
        // Same rules as the word page; only the screen that is refreshed differs.
        super(activity::showRefreshedUi);
    }
}
