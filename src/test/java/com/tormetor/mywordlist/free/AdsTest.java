/*
 * Checks that the stats screen keeps its ad view unless the billing client reports the remove-ads
 * product as purchased. Each test starts from a fresh database with the test data installed.
 * Purchases are set before the activity is built, and tear-down resets them.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.tormetor.mywordlist.free.billingmodule.billing.BillingManager;
import com.tormetor.mywordlist.free.ui.activities.StatsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Calling with no products resets the purchased list, so a purchase set by one test does
        // not carry into the next.
        BillingClient.setPurchasedSkusForTest();
    }

    private static ViewGroup adContainer(Activity activity) {
        return activity.findViewById(R.id.adContainer);
    }

    @Test
    public void adStaysWithoutAPurchase() throws Exception {
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        waitFor(() -> true);
        assertNotNull(adContainer(activity).findViewById(R.id.adView));
    }

    @Test
    public void removeAdsPurchaseRemovesTheAd() throws Exception {
        BillingClient.setPurchasedSkusForTest(BillingManager.SKU_REMOVE_ADS);
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // The ad is expected to go only once the purchase state has been read, so the test waits
        // for that instead of checking right after setup.
        waitFor(() -> adContainer(activity).findViewById(R.id.adView) == null);
        assertNull(activity.findViewById(R.id.adView));
    }
}
