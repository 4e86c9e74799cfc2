// Stand-in for the ad service's listener: InterstitialAd tells it when an ad closes.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists in this stub. The Mobile Ads AdListener also has onAdLoaded and other
 * callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
