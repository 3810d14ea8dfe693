package com.tormetor.mywordlist.free.billingmodule.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.List;

/**
 * Asks the store's billing service for the user's purchases and hands them to the listener on the
 * main thread.
 */
public class BillingManager {

    // The product that removes the ads.
    public static final String SKU_REMOVE_ADS = "remove_ads";

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<String> purchasedSkus);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        // Posted rather than called, so the listener runs on the main thread after the constructor
        // returns, and never from inside it. Purchases are asked for once per manager.
        new Handler(Looper.getMainLooper()).post(() ->
                updatesListener.onPurchasesUpdated(BillingClient.queryPurchasedSkus()));
    }
}
