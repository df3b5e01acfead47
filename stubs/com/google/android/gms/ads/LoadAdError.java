// Stand-in for Google Mobile Ads (not served at a version with both UnifiedNativeAd and
// LoadAdError): it loads no ad and tells its listener so. Only the members the app calls.
package com.google.android.gms.ads;

/** The error every load ends with: no fill (code 3, as in the SDK). */
public class LoadAdError {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    LoadAdError(String adUnitId) {
        code = ERROR_CODE_NO_FILL;
        message = "No ad for " + adUnitId + ": Google Mobile Ads is a stand-in in this build";
    }

    @Override
    public String toString() {
        // Unlike the SDK's JSON text, only code and message.
        return "Code: " + code + ", Message: " + message;
    }
}
