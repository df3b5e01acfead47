// Stand-in for Google Mobile Ads (not served at a version with both UnifiedNativeAd and
// LoadAdError): it loads no ad and tells its listener so. Only the members the app calls.
package com.google.android.gms.ads;

import android.location.Location;

/** A request; it carries the user location when one was set. */
public class AdRequest {

    /**
     * Never read in this stub; the SDK sends it with the request.
     */
    private final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    public static class Builder {

        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }
}
