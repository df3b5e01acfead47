/*
 * Drives the settings screen of DebajoNuestros through its first fragment. Each test opens it
 * through the shared controller, finds preferences by key and acts on them as the list dialogs and
 * taps would. Results are then read from Robolectric's shadows: the next AlarmManager alarm, the
 * voice entries once the text-to-speech engine reports ready, the last permission request or
 * started activity, and the default shared preferences.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** Settings: the daily verse time moves the alarm, the engine's voices, the permission switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own activity; open()
     * takes it through setup before anything reads it.
     */
    private final ActivityController<DebajoNuestros> controller = Robolectric.buildActivity(DebajoNuestros.class);

    private PreferenceFragmentCompat open() {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first attached fragment is taken as the settings fragment, and the cast fails if any
        // other fragment comes first.
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void newTimeMovesTheDailyAlarm() {
        ListPreference time = open().findPreference("verTime");
        // callChangeListener runs the screen's listener, which may refuse the value; only on true
        // is it saved, so a refusal leaves verTime unset and fails the last assertion.
        if (time.callChangeListener("21:00")) time.setValue("21:00");   // as the list dialog does

        AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // getShortClassName drops the package when the class lies inside it, which is why the
        // expected name starts with a dot.
        assertEquals(".TambienGeneracion", shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals("21:00", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("verTime", ""));
    }

    @Test
    public void voicesOfTheLanguageInTheFormatTheChapterScreenReads() {
        ShadowTextToSpeech.addVoice(new Voice("es-es-x-eed-local", new Locale("es", "ES"), 400, 200, false,
                Collections.singleton("networkTimeoutMs")));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", new Locale("en", "US"), 400, 200, false,
                Collections.<String>emptySet()));
        PreferenceFragmentCompat settings = open();
        // The engine is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = settings.findPreference("pref_audio_voices");
        // The entries are an empty default value followed by each voice of the current language,
        // written as name;locale;quality;latency;network flag;features. The English voice is left
        // out here.
        assertArrayEquals(new CharSequence[]{"", "es-es-x-eed-local;es_ES;400;200;false;[networkTimeoutMs]"},
                voices.getEntryValues());

        voices.setValue(voices.getEntryValues()[1].toString());
        // The summary shows only the part before the first semicolon, which is the voice name.
        assertEquals("es-es-x-eed-local", voices.getSummary());

        // A new language lists its voices and goes back to the default voice.
        ListPreference language = settings.findPreference("pref_audio_lang");
        if (language.callChangeListener("en")) language.setValue("en");
        assertEquals("en-us-x-sfg-local;en_US;400;200;false;[]", voices.getEntryValues()[1]);
        // After the language change the stored voice is reset to the empty default value, and the
        // summary switches to the voice_default string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("pref_audio_voices", null));
        assertEquals(controller.get().getString(R.string.voice_default), voices.getSummary());
    }

    @Test
    public void permissionSwitchesShowTheStateAndTappingAsks() {
        PreferenceFragmentCompat settings = open();
        TwoStatePreference location = settings.findPreference("pref_perm_location");
        // The tap asks for the coarse location permission, and the switch stays off while nothing
        // grants it.
        location.performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertFalse(location.isChecked());

        ((TwoStatePreference) settings.findPreference("pref_perm_overlay")).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is picked up on resume: the pause and resume make the screen read the
        // permission again, which checks the switch.
        controller.pause().resume();
        assertTrue(location.isChecked());
    }
}
