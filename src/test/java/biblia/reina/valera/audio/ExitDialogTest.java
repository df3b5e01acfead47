/*
 * Drives the dialog that back on GobernadoresCuando shows, and checks what each button leaves
 * behind. No keeps the screen running. More opens the store search and finishes. Yes finishes and
 * may lower the "exits" counter that spaces out the exit ad. The counter is only lowered when the
 * ad is due and the app is not purchased. backOnHome and tap supply the steps, and the assertions
 * read the same SharedPreferences that AppHelper returns.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Back on the home screen: the exit dialog's no, more and yes (with the exit ad's count). */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private final SharedPreferences prefs =
            AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());

    private GobernadoresCuando backOnHome() {
        GobernadoresCuando home = Robolectric.buildActivity(GobernadoresCuando.class).setup().get();
        // Back on the home screen shows the exit dialog instead of finishing.
        home.onBackPressed();
        return home;
    }

    private static void tap(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tap asserts that the dialog is open before the click and closed after it, so every
        // button must dismiss the dialog.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noClosesTheDialogAndMoreOpensTheStoreAndExits() {
        GobernadoresCuando home = backOnHome();
        tap(R.id.no);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        tap(R.id.more);
        assertEquals("market://search?q=biblia", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        // The default of true makes this fail if more never writes appRunning.
        assertFalse(prefs.getBoolean("appRunning", true));
    }

    @Test
    public void yesExitsAndCountsDownToTheExitAd() {
        prefs.edit().putInt("exits", 3).apply();
        // Each yes case builds one more GobernadoresCuando before the one backed out of.
        Robolectric.buildActivity(GobernadoresCuando.class).create();   // a second screen opened
        GobernadoresCuando home = backOnHome();
        tap(R.id.yes);
        assertTrue(home.isFinishing());
        // Worked case: the counter starts at 3 and yes lowers it by one to 2.
        assertEquals(2, prefs.getInt("exits", 0));

        // Once exited, a home screen brought back (e.g. when the exit ad closes) finishes itself.
        assertTrue(Robolectric.buildActivity(GobernadoresCuando.class).setup().get().isFinishing());
    }

    @Test
    public void yesExitsAtOnceWithoutTheAdWhenItIsNotDue() {
        // With isPurchased true, yes leaves the counter alone: 3 stays 3.
        prefs.edit().putInt("exits", 3).putBoolean("isPurchased", true).apply();
        Robolectric.buildActivity(GobernadoresCuando.class).create();
        GobernadoresCuando bought = backOnHome();
        tap(R.id.yes);
        assertTrue(bought.isFinishing());
        assertEquals(3, prefs.getInt("exits", 0));
    }

    @Test
    public void yesWithTheAdDueButNotLoadedExitsAndKeepsItDue() {
        Robolectric.buildActivity(GobernadoresCuando.class).create();
        GobernadoresCuando home = backOnHome();   // exits starts at exit_inter = 1: the ad is due
        tap(R.id.yes);
        assertTrue(home.isFinishing());
        // The fallback of 1 matches the starting value, so an unchanged 1 shows that nothing was
        // counted and the ad stays due.
        assertEquals(1, prefs.getInt("exits", 1));
    }
}
