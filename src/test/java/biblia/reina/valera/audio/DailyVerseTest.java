/*
 * Checks the daily verse from alarm to screen. An alarm scheduled through AppHelper is fired, and
 * it posts notification 3010 with the day's verse. The notification's saved intent is then
 * replayed through SplashActivity and GobernadoresCuando to the screen that its ExtraData names.
 * startWith is the shared launch chain: the splash passes its extras on to the home screen, which
 * must open the chosen screen only once. Expected values come from AppHelper.getDailyVerse rather
 * than fixed text, so the test holds for whichever verse the day picks.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

/** The daily verse: alarm, notification 3010, and the screens the start opens from ExtraData. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app with the intent, as the launcher or the notification does: the screen opened. */
    private Intent startWith(Intent intent) {
        // The splash is set up with the given intent, and the activity it starts next becomes the
        // home screen's intent, so ExtraData must survive this hop.
        Intent home = shadowOf(Robolectric.buildActivity(SplashActivity.class, intent).setup().get())
                .getNextStartedActivity();
        GobernadoresCuando screen = Robolectric.buildActivity(GobernadoresCuando.class, home).setup().get();
        // This is null when the home screen starts nothing, which the plain-start case relies on.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Asked once: the home screen shown again opens nothing more.
        screen.onPause();
        screen.onResume();
        assertNull(shadowOf(screen).getNextStartedActivity());
        return opened;
    }

    @Test
    public void alarmPostsTheDaysVerseAndTappingOpensItsImage() {
        // The alarm is scheduled directly, so get(0) below is the only alarm in this test's fresh
        // application.
        AppHelper.INSTANCE.scheduleAlarm(1, "8:0", app, "day", "TambienGeneracion", 1, "verTime");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Idling the main looper lets the fired broadcast's receiver run and post the notification
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3010);
        ArrayList<String> day = AppHelper.INSTANCE.getDailyVerse(app);
        // The title is items 3, 5 and 4 of the day's list as "3 5:4"; the same format as "Juan
        // 3:16" on the image screen.
        assertEquals(day.get(3) + " " + day.get(5) + ":" + day.get(4),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(day.get(1), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent returns the intent held by the PendingIntent, so the tap can be replayed
        // without a notification shade.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("Daily", tap.getStringExtra("ExtraData"));
        Intent image = startWith(tap);
        assertEquals(PoblacionesAdelante.class.getName(), image.getComponent().getClassName());
        assertEquals(day.get(1), image.getStringExtra("v_text"));
        // The list holds strings, while b_id travels as an int extra, hence the parse.
        assertEquals(Integer.parseInt(day.get(2)), image.getIntExtra("b_id", 0));
        assertEquals("daily", image.getStringExtra("from"));
    }

    @Test
    public void extraDataOpensItsScreen() {
        // Each pair is an ExtraData value and the short class name expected; the leading dot marks
        // a class in the app's own package.
        String[][] cases = {{"Favorites", ".ConsejoMujer"}, {"Notes", ".JusticiaPotestad"},
                {"Random", ".PoblacionesAdelante"}, {"Settings", ".DebajoNuestros"}};
        for (String[] c : cases) {
            Intent opened = startWith(new Intent(app, SplashActivity.class).putExtra("ExtraData", c[0]));
            // c[0] is the failure message, so a failing case names its ExtraData value.
            assertEquals(c[0], c[1], opened.getComponent().getShortClassName());
        }
        // A plain start opens no other screen.
        assertNull(startWith(new Intent(app, SplashActivity.class)));
    }
}
