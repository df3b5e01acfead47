/*
 * Shows the app settings in a PreferenceFragmentCompat hosted by the activity. The fragment
 * attaches its change listeners: a new verse time moves the alarm, a new language refills the
 * voice list and resets the voice, and the three permission switches start a request instead of
 * saving the tap. A TextToSpeech engine exists only to list voices: the list is filled when the
 * engine reports ready and again on each language change. onResume sets the switches to the
 * granted state, and onDestroy shuts the engine down.
 */
package biblia.reina.valera.audio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Settings (R.xml.pref, default preferences): the daily verse time, the speech language, voice,
 * speed and pitch, and the state of three permissions (tapping one asks for it).
 */
public class DebajoNuestros extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on a first start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private static final String LOCATION = "pref_perm_location";
        private static final String STATE = "pref_perm_state";
        private static final String OVERLAY = "pref_perm_overlay";
        /**
         * Created in onCreatePreferences and used only by fillVoices; it stays null until then.
         */
        private TextToSpeech tts;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
            final Context context = requireContext();

            // A new time ("hour:minute") moves the daily verse alarm, as the home screen sets it.
            findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the new "hour:minute" string; returning true lets the preference
                    // save it.
                    AppHelper.INSTANCE.scheduleAlarm(1, newValue.toString(), context, "day", "TambienGeneracion", 1, "verTime");
                    return true;
                }
            });

            findPreference("pref_audio_lang").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener runs before the new value is saved, so the language is passed
                    // in rather than read back from the preferences.
                    fillVoices(newValue.toString());
                    // The old language's voice is no longer listed: back to the default voice.
                    ((ListPreference) findPreference("pref_audio_voices")).setValue("");
                    return true;
                }
            });

            // The switches show the granted state; tapping one asks for the permission. The value is
            // not stored from the tap: onResume stores the real state.
            Preference.OnPreferenceChangeListener askPermission = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Any key not listed does nothing and still returns false.
                    switch (preference.getKey()) {
                        case LOCATION:
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            break;
                        case STATE:
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                            break;
                        case OVERLAY:
                            // Drawing over other apps is granted on a system settings page, not by
                            // a runtime dialog, so that page is opened for this package.
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName())));
                            break;
                    }
                    // false keeps the switch as it was; onResume sets the real state when the user
                    // comes back.
                    return false;
                }
            };
            findPreference(LOCATION).setOnPreferenceChangeListener(askPermission);
            findPreference(STATE).setOnPreferenceChangeListener(askPermission);
            findPreference(OVERLAY).setOnPreferenceChangeListener(askPermission);

            // The application context is used because the engine only needs it to run, and the
            // engine package is named explicitly.
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // Reads the stored language, or R.string.tts_lang when none is stored.
                        // Until this runs, the voice list keeps the entries from the XML.
                        fillVoices(PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("pref_audio_lang", getString(R.string.tts_lang)));
                    }
                }
            }, "com.google.android.tts");
        }

        /**
         * Lists the engine's voices of the language (after the default voice, stored as ""), each
         * stored as name;language_country;quality;latency;requiresNetwork;[feature,...], the form
         * the chapter screen reads back.
         */
        private void fillVoices(String language) {
            // fillVoices fills both arrays from the same loop, so entries and values stay paired
            // by index, with index 0 for the default voice.
            ListPreference voicePref = findPreference("pref_audio_voices");
            // Voices are listed from Lollipop on, as the chapter screen reads them.
            if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || tts.getVoices() == null) {
                // When the voices cannot be listed, the existing entries are left unchanged.
                return;
            }
            // The Locale constructor lowercases the code, so "ES" and "es" both match voices whose
            // language is "es".
            String wanted = new Locale(language).getLanguage();
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            names.add(getString(R.string.voice_default));
            values.add("");
            for (Voice voice : tts.getVoices()) {
                Locale locale = voice.getLocale();
                // Voices without a country are skipped, so every stored value has a
                // language_country part. For example, a voice "v1" with locale es/ES, quality 400,
                // latency 200, no network needed and no features is stored as
                // "v1;es_ES;400;200;false;[]".
                if (locale.getLanguage().equals(wanted) && !locale.getCountry().isEmpty()) {
                    names.add(voice.getName());
                    values.add(voice.getName() + ";" + locale.getLanguage() + "_" + locale.getCountry() + ";"
                            + voice.getQuality() + ";" + voice.getLatency() + ";"
                            + voice.isNetworkConnectionRequired() + ";[" + TextUtils.join(",", voice.getFeatures()) + "]");
                }
            }
            voicePref.setEntries(names.toArray(new String[0]));
            voicePref.setEntryValues(values.toArray(new String[0]));
        }

        /** Stores the current state of the three permissions (also after returning from a request). */
        @Override
        public void onResume() {
            super.onResume();
            // This also runs when the user returns from the permission dialog or the overlay
            // settings page, so the switches catch up with what was granted.
            Context context = requireContext();
            ((TwoStatePreference) findPreference(LOCATION)).setChecked(
                    EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION));
            ((TwoStatePreference) findPreference(STATE)).setChecked(
                    EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE));
            ((TwoStatePreference) findPreference(OVERLAY)).setChecked(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
        }

        @Override
        public void onDestroy() {
            // Null when the fragment is destroyed before onCreatePreferences ran.
            if (tts != null) {
                tts.shutdown();
            }
            super.onDestroy();
        }
    }
}
