/*
 * Stand-in for the Google Play billing service, which cannot be had here. It answers unpaid: no
 * purchases, unless a test sets one with setPurchasedSkusForTest.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    private static final List<String> purchasedSkus = new ArrayList<>();

    public static synchronized List<String> queryPurchasedSkus() {
        return new ArrayList<>(purchasedSkus);
    }

    // For tests only.
    public static synchronized void setPurchasedSkusForTest(String... skus) {
        purchasedSkus.clear();
        for (String sku : skus) purchasedSkus.add(sku);
    }
}
