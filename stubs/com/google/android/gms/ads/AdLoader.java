// Stand-in for Google Mobile Ads (not served at a version with both UnifiedNativeAd and
// LoadAdError): it loads no ad and tells its listener so. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** A native ad loader that never gets an ad: each load ends in onAdFailedToLoad. */
public class AdLoader {

    private final String adUnitId;
    private final AdListener adListener;

    private AdLoader(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /** Posts the failure on the main Looper. */
    public void loadAd(AdRequest adRequest) {
        // The SDK requests an ad here; this stub always fails instead.
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailedToLoad(new LoadAdError(adUnitId)));
    }

    public static class Builder {

        private final String adUnitId;
        private AdListener adListener;

        /**
         * Ignores the context, which the SDK's builder needs for loading.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** No ad ever loads, so this listener is never called and is not kept. */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /** No ad is ever shown, so the options are not kept. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, adListener);
        }
    }
}
