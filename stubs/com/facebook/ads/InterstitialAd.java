/* Stand-in for the Facebook ads SDK: shows no ad. */
package com.facebook.ads;

import android.content.Context;

/**
 * Every method is empty, so no ad loads or shows and the listener never fires, unlike the SDK.
 */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public void show() {
    }
}
