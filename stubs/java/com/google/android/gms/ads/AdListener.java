/*
 * Stand-in for the ad SDK's listener (see AdView): the callbacks the screens override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
