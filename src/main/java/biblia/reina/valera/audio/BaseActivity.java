package biblia.reina.valera.audio;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens. The action bar's up button goes through handleBack, which
 * a screen overrides when going back means more than closing it.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Closes the screen. Returns true because the back action is handled.
     */
    public boolean handleBack() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return handleBack();
        }
        return super.onOptionsItemSelected(item);
    }
}
