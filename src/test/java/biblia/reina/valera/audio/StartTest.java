/*
 * Starts SplashActivity, takes the intent it launches, and starts GobernadoresCuando with that
 * same intent so the home screen sees the splash's extras. After the looper drains, the test
 * checks the book grid's count and lays the window out at 1080×1920. It then logs every visible
 * text to the console and saves a PNG of the drawn screen under target.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the launcher opens the home screen, which lists the books. Also the README's try. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeWithTheBooks() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GobernadoresCuando.class.getName(), next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));

        GobernadoresCuando home = Robolectric.buildActivity(GobernadoresCuando.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView books = home.findViewById(R.id.librosList);
        assertEquals(66, books.getCount());

        View root = home.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size before its texts
        // are walked or it is drawn, so nothing is read or drawn at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("Home screen shows:\n" + shown);
        assertTrue(shown.toString().contains("Génesis"));

        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE the canvas draws real pixels. The file path is relative to the
        // working directory, and the try block closes the stream even if compress fails.
        root.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the view tree depth first. An invisible or gone view is skipped together with all its
     * children, and empty texts are not written.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
