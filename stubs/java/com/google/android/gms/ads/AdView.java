/*
 * Stand-in for the ad SDK's banner view (not served to this build; an ad service is not rebuilt).
 * It is a ViewGroup that shows nothing and answers every load with "no ad" through
 * onAdFailedToLoad, so the screens' banner chains go on.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(3, "No ad to show", "com.google.android.gms.ads"));
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
