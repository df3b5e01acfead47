/*
 * Exercises the verse image screen, PoblacionesAdelante, with native graphics so bitmaps have real
 * pixels. The screen takes its verse from the chapter screen's extras, from the daily verse
 * through the start chain, or at random when there are no extras. It sizes the text by verse
 * length and reloads itself. To share, it saves a JPEG to MediaStore and opens a chooser, first
 * asking for storage with request code 14 when that is not granted. Taps lead to the chapter or
 * home, and back depends on the "ref" extra. fromVerse builds the extras that most tests open the
 * screen with.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** The verse image screen (PoblacionesAdelante): the verse shown, reload, share, and where taps go. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreenTest {
    /**
     * A fixed verse; the screen shows it inside double quotes.
     */
    private static final String JOHN = "Porque de tal manera amó Dios al mundo, que ha dado á su Hijo "
            + "unigénito, para que todo aquel que en él cree, no se pierda, mas tenga vida eterna.";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The extras of the chapter screen's "share as image". */
    private Intent fromVerse(String text, int background) {
        // imgBg picks one of the five backgrounds (0 to 4), and ref "Verses" marks the screen as
        // opened from a chapter, which changes what back does.
        Intent intent = new Intent(app, PoblacionesAdelante.class);
        intent.putExtra("ChapQuant", 21);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", "Juan");
        intent.putExtra("v_number", 16);
        intent.putExtra("c_number", 3);
        intent.putExtra("b_id", 43);
        intent.putExtra("imgBg", background);
        intent.putExtra("ref", "Verses");
        intent.putExtra("from", "verse");
        return intent;
    }

    private static PoblacionesAdelante open(Intent intent) {
        return Robolectric.buildActivity(PoblacionesAdelante.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent sharedIntent(Activity screen) {
        // Asserting the chooser first makes a permission request fail here rather than later.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheVerseOfTheChapterTheDayOrAtRandom() {
        PoblacionesAdelante screen = open(fromVerse(JOHN, 2));
        // The reference is "b_name c_number:v_number": Juan, 3 and 16 give "Juan 3:16".
        assertEquals("\"" + JOHN + "\"", text(screen, R.id.verseTitle));
        assertEquals("Juan 3:16", text(screen, R.id.verseNumber));
        Bitmap shown = ((BitmapDrawable) screen.findViewById(R.id.verseImg).getBackground()).getBitmap();
        Bitmap third = ((BitmapDrawable) AppHelper.INSTANCE.getBackgroundDrawable(app, 2)).getBitmap();
        // The top-left pixel matches background 2, so imgBg 2 chose the third drawable.
        assertEquals(third.getPixel(0, 0), shown.getPixel(0, 0));
        // Each background keeps the white verse readable (contrast of 4.5 or more).
        int textColor = ((TextView) screen.findViewById(R.id.verseTitle)).getCurrentTextColor();
        // Indexes 0 to 4 cover every background the reload test allows.
        for (int id = 0; id < 5; id++) {
            int bg = ((BitmapDrawable) AppHelper.INSTANCE.getBackgroundDrawable(app, id))
                    .getBitmap().getPixel(0, 0);
            assertTrue(ColorUtils.calculateContrast(textColor, bg) >= 4.5);
        }

        // The daily verse notification: the start keeps "Daily", the home screen opens the image.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("ExtraData", "Daily")).setup().get();
        Activity home = Robolectric.buildActivity(GobernadoresCuando.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The list is read after the launch chain, so the expected verse matches the one the home
        // screen passed on.
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        screen = open(shadowOf(home).getNextStartedActivity());
        assertEquals("\"" + daily.get(1) + "\"", text(screen, R.id.verseTitle));
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(screen, R.id.verseNumber));

        // No extras: a random verse of the database.
        screen = open(new Intent(app, PoblacionesAdelante.class));
        // Non-digits, a space, then chapter:verse, as in "Juan 3:16".
        assertTrue(text(screen, R.id.verseNumber).matches("\\D+ \\d+:\\d+"));
        assertTrue(text(screen, R.id.verseTitle).length() > 10);
    }

    @Test
    public void longerVersesGetSmallerText() {
        // 15 sp plus 12 up to 80 characters (quotes included), 8 up to 160, 4 up to 280, else 0.
        int[] lengths = {80, 81, 160, 161, 280, 281};
        // The expected sizes follow the rule above. A length of 80 gives 15 + 12 = 27, 81 gives
        // 23, 160 gives 23, 161 gives 19, 280 gives 19, and 281 gives 15.
        float[] sizes = {27, 23, 23, 19, 19, 15};
        for (int i = 0; i < lengths.length; i++) {
            // A char array starts as NUL characters, and replacing them gives that many letters.
            // The count is two short of the length because the screen's quotes count toward it.
            String verse = new String(new char[lengths[i] - 2]).replace('\0', 'a');
            TextView title = open(fromVerse(verse, 0)).findViewById(R.id.verseTitle);
            // getTextSize is in pixels, so the expected sp is converted with the display metrics,
            // and 0.01 allows for float rounding.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizes[i],
                    app.getResources().getDisplayMetrics()), title.getTextSize(), 0.01);
        }
    }

    @Test
    public void reloadShowsANewVerseOrTheSameVerseOnANewBackground() {
        PoblacionesAdelante screen = open(new Intent(app, PoblacionesAdelante.class));
        screen.findViewById(R.id.btn_reload).performClick();
        // Reloading a random verse finishes the screen and restarts it with no extras, so a new
        // random verse is drawn.
        Intent reload = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        assertNull(reload.getExtras());
        assertTrue(text(open(reload), R.id.verseNumber).matches("\\D+ \\d+:\\d+"));

        screen = open(fromVerse(JOHN, 2));
        screen.findViewById(R.id.btn_reload).performClick();
        reload = shadowOf(screen).getNextStartedActivity();
        // Reloading a given verse keeps its text and only draws a background from 0 to 4, which
        // may match the old one.
        assertEquals(JOHN, reload.getStringExtra("v_text"));
        int background = reload.getIntExtra("imgBg", -1);
        assertTrue(background >= 0 && background < 5);
        assertEquals("Juan 3:16", text(open(reload), R.id.verseNumber));
    }

    @Test
    public void sharesTheImageToAllAppsFacebookWhatsAppAndInstagram() throws IOException {
        for (String pkg : new String[]{"com.facebook.katana", "com.whatsapp", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Installing these packages gives the Facebook, WhatsApp and Instagram buttons a
            // target.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Granting storage up front means the share buttons go straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PoblacionesAdelante screen = open(fromVerse(JOHN, 1));
        int[] buttons = {R.id.btn_share, R.id.btn_face, R.id.btn_whats, R.id.btn_ig};
        // The general share sets no package, so every app is offered; the others name their app.
        String[] packages = {null, "com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent send = sharedIntent(screen);
            assertEquals("image/jpeg", send.getType());
            assertEquals(packages[i], send.getPackage());
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
            // Decoding the saved image shows that a real bitmap was written, not just a row.
            try (InputStream in = app.getContentResolver().openInputStream(image)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                assertTrue(saved.getWidth() > 0 && saved.getHeight() > 0);
            }
        }
        // Each share replaces the earlier image of that verse.
        try (Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // Four shares of one verse leave a single image row.
            assertEquals(1, images.getCount());
        }
    }

    @Test
    public void asksForStorageAndSharesAfterEitherAnswer() {
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        for (int answer : answers) {
            PoblacionesAdelante screen = open(fromVerse(JOHN, 1));
            // Without the grant, a share button asks for storage first.
            screen.findViewById(R.id.btn_whats).performClick();
            // The system's permission dialog opens, not the chooser.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(screen).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(14, asked.requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

            // The answer is delivered by hand, and the share goes on whether it is granted or
            // denied.
            screen.onRequestPermissionsResult(14, asked.requestedPermissions, new int[]{answer});
            Intent send = sharedIntent(screen);
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void tapsOpenTheChapterOrHomeAndBackGoesHome() {
        PoblacionesAdelante screen = open(fromVerse(JOHN, 1));
        for (int id : new int[]{R.id.verseTitle, R.id.verseNumber}) {
            screen.findViewById(id).performClick();
            Intent chapter = shadowOf(screen).getNextStartedActivity();
            // The chapter screen gets the opening extras renamed: b_id to Book, c_number to Chap,
            // v_number to Ver, and b_name to BookName. ChapQuant passes as is, and Daily is 1.
            assertEquals(EstosElisur.class.getName(), chapter.getComponent().getClassName());
            assertEquals(43, chapter.getIntExtra("Book", 0));
            assertEquals(3, chapter.getIntExtra("Chap", 0));
            assertEquals(16, chapter.getIntExtra("Ver", 0));
            assertEquals(21, chapter.getIntExtra("ChapQuant", 0));
            assertEquals("Juan", chapter.getStringExtra("BookName"));
            assertEquals(1, chapter.getIntExtra("Daily", 0));
        }
        for (int id : new int[]{R.id.bibleName, R.id.imgVerse}) {
            // The app name and the image both open home.
            screen.findViewById(id).performClick();
            assertEquals(GobernadoresCuando.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        // Opened from the chapter ("ref"): back just closes it.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Opened with no referrer: back opens home.
        screen = open(new Intent(app, PoblacionesAdelante.class));
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(GobernadoresCuando.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP lets home reuse an existing instance rather than stack a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }
}
