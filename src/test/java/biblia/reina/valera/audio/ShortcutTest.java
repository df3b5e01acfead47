/*
 * Opens the chapter activity EstosElisur with Génesis extras, first on chapter 1 and then on
 * chapter 2. After each start it counts the shortcuts the ShortcutManager holds as pinned, and it
 * reads the ShorcutInstalled version saved in AppHelper's preferences.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shortcut: asked for from the second chapter opened, once per shortcut version. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // openCount is static and lasts beyond a single test in the same run, so it is zeroed to
        // start every test like a new process.
        HonrandoleEntraron.openCount = 0;
    }

    private int pinnedAfterOpening(int chapter) {
        Robolectric.buildActivity(EstosElisur.class, new Intent(app, EstosElisur.class).putExtra("Book", 1)
                .putExtra("Chap", chapter).putExtra("ChapQuant", 50).putExtra("BookName", "Génesis")).setup();
        // The count read here changes only if the activity asked the ShortcutManager to pin a
        // shortcut during setup.
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size();
    }

    @Test
    public void secondChapterAsksTheLauncherToPinTheShortcut() {
        assertEquals(0, pinnedAfterOpening(1));
        assertEquals(1, pinnedAfterOpening(2));
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("ShorcutInstalled", 0));
    }

    @Test
    public void notAskedAgainForTheSameVersion() {
        // Marks version 1 as already asked for, so opening the second chapter requests nothing.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("ShorcutInstalled", 1).apply();
        pinnedAfterOpening(1);
        assertEquals(0, pinnedAfterOpening(2));
    }
}
