/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here and
 * whose ad service cannot be reached: initialising it does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
