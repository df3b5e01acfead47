/*
 * Checks what a start does through SplashActivity and then GobernadoresCuando. The run count
 * numRun rises once per start, and the daily alarm is scheduled only while isAlarm is unset. The
 * promo dialog shows on some run numbers and whenever the toolbar title is tapped. start()
 * reproduces the launch chain, and the tests read the shared preferences and the shadow alarm
 * manager afterwards.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The start, then the home screen: runs counted, the daily alarm set, the promo on listed runs. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
    /**
     * The shadow alarm manager lists the alarms the start scheduled, with their times and
     * PendingIntents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private GobernadoresCuando start() {
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        // The home screen gets the intent the splash started, as in a real launch.
        GobernadoresCuando home = Robolectric.buildActivity(GobernadoresCuando.class, next).setup().get();
        // Idling runs the work the home screen posted, such as the promo dialog, before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void firstStartCountsTheRunAndSetsTheDailyAlarm() {
        start();
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(1, prefs.getInt("isAlarm", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm repeats daily and its PendingIntent targets TambienGeneracion, the receiver
        // the daily verse test fires.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(".TambienGeneracion", shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Only the hour is checked: 8, like the "8:0" time scheduled in the daily verse test.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void onlyStartsCountAndTheAlarmIsSetOnce() {
        // With isAlarm already 1, the start schedules nothing.
        prefs.edit().putInt("isAlarm", 1).apply();
        start();
        // A home screen built without the splash does not count a run, so numRun stays at 1.
        Robolectric.buildActivity(GobernadoresCuando.class).setup();   // back from another screen
        assertEquals(1, prefs.getInt("numRun", 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void promoOnListedRunsAndFromTheTitle() {
        // Worked case: numRun 3 makes the next start run 4 with no dialog, and the one after run 5
        // with the promo.
        prefs.edit().putInt("numRun", 3).apply();
        start();                             // run 4: not listed
        assertNull(ShadowDialog.getLatestDialog());

        GobernadoresCuando home = start();   // run 5: listed
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.promo_text),
                ((TextView) promo.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the app's store page.
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=biblia.reina.valera.audio",
                shadowOf(home).getNextStartedActivity().getDataString());

        // Resetting clears the latest dialog, so the check below sees only the dialog that the
        // title tap opens.
        ShadowDialog.reset();
        ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title)).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
