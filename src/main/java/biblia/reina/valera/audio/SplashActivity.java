/*
 * Runs once per launch and hands over to the home screen GobernadoresCuando, with Ref set to
 * "Splash", then finishes itself.
 */
package biblia.reina.valera.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens the database once (so it is created on the first run), marks the app as
 * running, keeps an "ExtraData" request (for example "Daily" from the daily verse notification)
 * in the app preferences for the home screen, and opens the home screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper appHelper = AppHelper.INSTANCE;

        BibleDatabase bibleDb = new BibleDatabase(this);
        // Opened and closed straight away, only so that the database exists before any other
        // screen uses it.
        bibleDb.open();
        bibleDb.close();

        appHelper.setAppRunning(getApplicationContext(), true);

        String extraData = getIntent().getStringExtra("ExtraData");
        if (extraData != null) {
            // Written only when present, so an earlier request is not cleared by a launch without
            // the extra.
            appHelper.getPreferences(this).edit().putString("ExtraData", extraData).apply();
        }

        Intent home = new Intent(this, GobernadoresCuando.class);
        home.putExtra("Ref", "Splash");
        startActivity(home);
        // finish removes the splash from the back stack, so Back from the home screen does not
        // return to it.
        finish();
    }
}
