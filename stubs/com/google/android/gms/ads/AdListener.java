// Stand-in for Google Mobile Ads (not served at a version with both UnifiedNativeAd and
// LoadAdError): it loads no ad and tells its listener so. Only the members the app calls.
package com.google.android.gms.ads;

/**
 * Ad callbacks. Only onAdFailedToLoad is ever called here; the others are the SDK's do-nothing
 * defaults, kept so the app's overrides compile.
 */
public abstract class AdListener {

    /**
     * Abstract here; the SDK gives it an empty default instead.
     */
    public abstract void onAdFailedToLoad(LoadAdError loadAdError);

    public void onAdLoaded() {
        // No ad loads.
    }

    public void onAdOpened() {
        // No ad opens.
    }

    public void onAdClicked() {
        // No ad is shown to click.
    }

    public void onAdLeftApplication() {
        // No ad is shown to leave by.
    }

    public void onAdClosed() {
        // No ad opens, so none closes.
    }
}
