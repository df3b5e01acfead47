/*
 * Checks the home screen's options menu. Each item is selected on a set-up GobernadoresCuando, and
 * what it starts is reduced to one comparable string. The night item is toggled twice to check
 * three things: the stored modType, AppCompat's default night mode, and a color resource. Item
 * visibility is read from a RoboMenu filled by onCreateOptionsMenu.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.Collection;

/** The home screen's menu: each item opens its screen or page; night/day is kept and applied. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * opened gives the short class name for an explicit screen intent. For a chooser it gives the
     * wrapped intent's type and subject, and otherwise the data URI.
     */
    private static String opened(GobernadoresCuando home, int item) {
        home.onOptionsItemSelected(new RoboMenuItem(item));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Only explicit intents have a component; the share chooser and the store and web pages do
        // not.
        if (next.getComponent() != null) return next.getComponent().getShortClassName();
        if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
            // The chooser carries the actual send intent in EXTRA_INTENT, and its type and subject
            // are what the items differ by.
            Intent in = next.getParcelableExtra(Intent.EXTRA_INTENT);
            return in.getType() + " " + in.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        return next.getDataString();
    }

    @Test
    public void menuItemsOpenTheirScreensAndPages() {
        GobernadoresCuando home = Robolectric.buildActivity(GobernadoresCuando.class).setup().get();
        assertEquals(".ConsejoMujer", opened(home, R.id.menu_fav));
        assertEquals(".PostrandoseEntonces", opened(home, R.id.menu_high));
        assertEquals(".JusticiaPotestad", opened(home, R.id.menu_notes));
        assertEquals(".DebajoNuestros", opened(home, R.id.menu_settings));
        assertEquals(".CorazonInmunda", opened(home, R.id.menu_ads));
        assertEquals("text/plain Biblia Reina Valera", opened(home, R.id.menu_share));
        // Feedback is a message/rfc822 send whose subject ends with the package name.
        assertEquals("message/rfc822 Comentarios: biblia.reina.valera.audio", opened(home, R.id.menu_feedback));
        assertEquals("https://play.google.com/store/apps/details?id=biblia.reina.valera.audio",
                opened(home, R.id.menu_rateus));
        assertEquals("market://search?q=biblia", opened(home, R.id.menu_more));

        // str_url and vid_url are not set here: their items are hidden.
        Menu menu = new RoboMenu(home);
        // Filling a RoboMenu lets item visibility be read without an action bar on screen.
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
    }

    @Test
    public void nightModeIsKeptAndApplied() throws Exception {
        // A mode change recreates every open screen; those left open by earlier tests are dropped.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The delegate set is a private static field, hence setAccessible and get(null) before it
        // is cleared.
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();

        ActivityController<GobernadoresCuando> controller =
                Robolectric.buildActivity(GobernadoresCuando.class).setup();
        // The color is read before the switch; it resolves to another value under night mode,
        // which shows the change reached the resources.
        int dayPage = ContextCompat.getColor(controller.get(), R.color.colorWhite);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        // Idling lets the recreation that the mode change posts run before the activity is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        GobernadoresCuando night = controller.get();
        // The stored modType is 2 for night; the second toggle below stores 1 for day.
        assertEquals(2, AppHelper.INSTANCE.getPreferences(night).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotEquals(dayPage, ContextCompat.getColor(night, R.color.colorWhite));
        Menu menu = new RoboMenu(night);
        night.onCreateOptionsMenu(menu);
        // While night is on, the same item is titled menu_day, offering the way back.
        assertEquals(night.getString(R.string.menu_day), menu.findItem(R.id.menu_night).getTitle());

        // Selecting the same item again toggles back to day.
        night.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, AppHelper.INSTANCE.getPreferences(night).getInt("modType", 0));
    }
}
