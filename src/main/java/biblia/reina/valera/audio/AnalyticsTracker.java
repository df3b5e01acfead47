/*
 * Writes screen views and events as info lines to the Android log, through the single shared
 * INSTANCE; nothing is sent elsewhere or kept.
 */
package biblia.reina.valera.audio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records the screens shown and the events of the app. No analytics package is named by the
 * code, so both go to the Android log under the tag "AnalyticsTracker".
 */
public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final String TAG = "AnalyticsTracker";

    /**
     * Private, so INSTANCE is the only tracker and every screen logs under the same tag.
     */
    private AnalyticsTracker() {
    }

    /** Logs that a screen was shown, e.g. "Screen: Home (GobernadoresCuando)". */
    public void trackScreen(Activity activity, String name) {
        Log.i(TAG, "Screen: " + name + " (" + activity.getClass().getSimpleName() + ")");
    }

    /** Logs an event as "category / action / label". */
    public void trackEvent(Context context, String category, String action, String label) {
        // context is not used; a null category, action or label shows as "null" in the line.
        Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
    }
}
