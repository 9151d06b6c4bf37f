// Stand-in for Google Mobile Ads (com.google.android.gms.ads): hears how an ad load ended.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * This is the only callback declared here. The SDK's AdListener also has others, such as
     * onAdLoaded and onAdClicked.
     */
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
