// Stand-in for Google Mobile Ads (com.google.android.gms.ads): SDK start-up. There is no ad network
// here, so there is nothing to start; every ad load ends with no fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
