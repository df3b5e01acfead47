// Stand-in for Google Mobile Ads (not served at a version with both UnifiedNativeAd and
// LoadAdError): it loads no ad and tells its listener so. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner view that never gets an ad: each load ends in onAdFailedToLoad. */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts the failure on the main Looper, so it reaches the listener set after this call. */
    public void loadAd(AdRequest adRequest) {
        // Unlike the SDK, which throws when the ad size or unit ID is unset, this checks neither
        // and never uses the size.
        handler.post(() -> adListener.onAdFailedToLoad(new LoadAdError(adUnitId)));
    }

    public void pause() {
        // Nothing is shown or refreshed, so there is nothing to pause.
    }

    public void resume() {
        // Nothing was paused.
    }

    /** Drops a failure not yet delivered and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
