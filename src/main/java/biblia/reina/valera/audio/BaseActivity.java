/*
 * Counts every screen created through the application's clickCount and sends the action bar's up
 * button down the same path as the back key.
 */
package biblia.reina.valera.audio;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens. The action bar's up button goes through handleBack, which
 * goes back as the back key does (EstosElisur's onSupportNavigateUp asks the same, but this
 * handler takes the up button first); a screen may override it. Each screen counts as opened
 * (HonrandoleEntraron.getClickCount).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HonrandoleEntraron) getApplication()).clickCount++;
    }

    /**
     * Runs the screen's onBackPressed. Returns true because the back action is handled.
     */
    public boolean handleBack() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button's id; every other item goes to the parent class, so a
        // screen's own menu handling still runs.
        if (item.getItemId() == android.R.id.home) {
            return handleBack();
        }
        return super.onOptionsItemSelected(item);
    }
}
