package com.tormetor.mywordlist.free.billingmodule;

import com.tormetor.mywordlist.free.billingmodule.billing.BillingManager;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import java.util.List;

/**
 * Keeps the word page's purchase state: when the purchases arrive it records whether the ads were
 * removed and has the screen refresh.
 */
public class TestViewController {

    private final Runnable mRefreshUi;
    private boolean mIsRemoveAds;

    public TestViewController(WordActivity activity) {
        this(activity::showRefreshedUi);
    }

    /**
     * Package-private so that a subclass can pass in its own screen's refresh.
     */
    TestViewController(Runnable refreshUi) {
        mRefreshUi = refreshUi;
    }

    public BillingManager.BillingUpdatesListener getUpdateListener() {
        return this::onPurchasesUpdated;
    }

    public boolean isRemoveAdsPurchased() {
        // false until the first update from BillingManager arrives.
        return mIsRemoveAds;
    }

    private void onPurchasesUpdated(List<String> purchasedSkus) {
        // Each update replaces the flag, so a list without the product clears it again. The screen
        // is refreshed even when nothing changed.
        mIsRemoveAds = purchasedSkus.contains(BillingManager.SKU_REMOVE_ADS);
        mRefreshUi.run();
    }
}
