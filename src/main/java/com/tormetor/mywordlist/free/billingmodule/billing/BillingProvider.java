package com.tormetor.mywordlist.free.billingmodule.billing;

/**
 * A screen that shows ads and owns the BillingManager that tells whether they were removed.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    /**
     * Whether SKU_REMOVE_ADS counts as bought for this screen.
     */
    boolean isRemoveAdsPurchased();
}
