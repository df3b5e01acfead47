/*
 * Builds and starts CorazonInmunda and drains the main looper. It then clicks the remove_ads_buy
 * view and drains again. Finally it compares the remove_ads_status text with the
 * remove_ads_unavailable string and reads isPurchased through AppHelper's preferences, which must
 * still be false.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Remove ads: the store answers unpaid here; the screen says so and nothing is set. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void purchaseAttemptLeavesTheAppUnpaid() {
        CorazonInmunda screen = Robolectric.buildActivity(CorazonInmunda.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.remove_ads_buy).performClick();
        // The store's answer can arrive as posted work, so the looper is drained again before the
        // status text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.remove_ads_unavailable),
                ((TextView) screen.findViewById(R.id.remove_ads_status)).getText().toString());
        assertFalse(AppHelper.INSTANCE.getPreferences(screen).getBoolean("isPurchased", false));
    }
}
