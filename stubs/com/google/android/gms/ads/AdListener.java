/* Stand-in for Google Mobile Ads: shows no ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
