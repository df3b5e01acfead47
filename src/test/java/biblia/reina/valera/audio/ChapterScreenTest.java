/*
 * Opens EstosElisur with chapter intents and waits until its loader has handed the cursor to the
 * list. It then acts as a reader would, with taps, long presses, dialog buttons and menu clicks.
 * The context menu is read from the window by reflection and dialogs are taken from ShadowDialog.
 * Results are checked in several places: the database (marks and notes through raw SQL), shared
 * preferences, the clipboard, the queue of started activities and the shadow speech engine. The
 * list has a header at position 0, so each verse's position equals its number. Native graphics
 * give real text layout, which lets the commentary link be hit by coordinates.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The chapter screen (EstosElisur) and its dialogs, driven as a reader would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChapterScreenTest.EngineTts.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterScreenTest {

    /** As the speech service does: a null text is refused, and it speaks until stopped. */
    @Implements(TextToSpeech.class)
    public static class EngineTts extends ShadowTextToSpeech {
        /**
         * A null text returns ERROR and is not recorded, so list indices count only real
         * utterances.
         */
        @Implementation
        protected int speak(CharSequence text, int mode, Bundle params, String id) {
            return text == null ? TextToSpeech.ERROR : super.speak(text, mode, params, id);
        }

        @Implementation
        protected boolean isSpeaking() {
            // Reports speaking from the first utterance until stop(), which is what the second
            // press of the sound button depends on.
            return !isStopped() && getLastSpokenText() != null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BibleDatabase bible;

    /** As on a device: INTERNET granted; at start the database opens and Facebook's provider runs. */
    @Before
    public void start() {
        // The screen reads the verse data and the ad chain only when INTERNET is granted, as on a
        // device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        bible = new BibleDatabase(app);
        bible.open();
        // Starts the Facebook SDK through its init provider, so that the share action can open
        // FacebookActivity.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @Test
    public void readsChapterWithHeadingsCommentaryLinksNotesAndPicker() {
        ContentValues note = new ContentValues();
        // The row must show only the part of the note before the "|".
        note.put("notas", "Mi nota|más");
        bible.db.update("versiculos", note, "_id = ?", new String[]{verseId(2)});
        EstosElisur screen = genesis();
        assertEquals("Génesis 1", text(screen.getWindow().getDecorView(), R.id.toolbar_title));
        View first = row(screen, 1);
        assertEquals("1", text(first, R.id.ver_numero));
        assertTrue(text(first, R.id.ver_texto).startsWith("EN el principio"));
        assertEquals("La creación", text(first, R.id.ver_head));
        assertEquals("Mi nota", text(row(screen, 2), R.id.ver_nota));

        // A tap on the commentary's link opens it.
        TextView comment = first.findViewById(R.id.ver_com);
        assertTrue(comment.getMovementMethod() instanceof CommentMovementMethod);
        Spannable span = (Spannable) comment.getText();
        // One character past the span's start, so the touch falls inside the link rather than on
        // its edge.
        int at = span.getSpanStart(span.getSpans(0, span.length(), URLSpan.class)[0]) + 1;
        Layout layout = comment.getLayout();
        // Layout coordinates are relative to the text, so the padding is added; the extra pixel
        // moves into the glyph.
        float x = comment.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 1;
        float y = comment.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(at)) + 1;
        // A down and an up at the same point make CommentMovementMethod follow the link.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            comment.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals("https://es.wikipedia.org/wiki/Evangelio_de_Juan", started().getDataString());

        // The header and the title open the chapter picker; a chapter opens it.
        ((ViewGroup) list(screen).getChildAt(0)).getChildAt(0).performClick();
        // pick(3) taps grid position 2, which opens chapter 3 of the 50.
        pick(3);
        assertChapter(started(), 1, 3, 50);
        screen.getWindow().getDecorView().findViewById(R.id.toolbar_title).performClick();
        pick(50);
        assertChapter(started(), 1, 50, 50);

        // Opened on a verse, the list shows it first.
        assertEquals(16, list(open(43, 3, 21, "Juan", 16)).getFirstVisiblePosition());
    }

    @Test
    public void marksVerseThroughColourSheetAndItsButtons() {
        EstosElisur screen = genesis();
        int yellow = app.getColor(R.color.orogandonosPrincipes);
        sheet(screen, 2, R.id.yellow);
        assertEquals(yellow, mark(2));
        assertRowColour(screen, 2, yellow);
        // A tap on a marked verse clears its mark and shows no sheet, so the row turns white
        // again.
        tap(screen, 2);
        assertEquals(0, mark(2));
        assertRowColour(screen, 2, app.getColor(R.color.colorWhite));

        sheet(screen, 2, R.id.btn_img);
        assertImage(started());
        sheet(screen, 2, R.id.btn_favorites);
        assertTrue(bible.isFavorite(verseId(2)));
        sheet(screen, 2, R.id.btn_note);
        saveNote("Nota del 2");
        assertEquals("Nota del 2", bible.getNote(1, 1, 2));
    }

    @Test
    public void verseMenuFromIconOrLongPressActs() {
        EstosElisur screen = genesis();
        // The row's menu icon opens the same context menu as a long press. The whats item stays
        // hidden until that package is installed.
        row(screen, 2).findViewById(R.id.ver_menu).performClick();   // the row's menu icon
        Menu menu = ReflectionHelpers.getField(screen.getWindow(), "mContextMenu");
        assertFalse(menu.findItem(R.id.whats).isVisible());
        assertEquals(app.getString(R.string.fav), title(menu, R.id.fav));
        menu.performIdentifierAction(R.id.fav, 0);
        assertTrue(bible.isFavorite(verseId(2)));
        menu = longPress(screen, 2);
        // Once the verse is a favourite, the item offers removal, and acting on it again clears
        // the favourite.
        assertEquals(app.getString(R.string.fav_del), title(menu, R.id.fav));
        menu.performIdentifierAction(R.id.fav, 0);
        assertFalse(bible.isFavorite(verseId(2)));

        longPress(screen, 2).performIdentifierAction(R.id.copy, 0);
        assertTrue(clip().contains("Génesis 1:2"));
        longPress(screen, 2).performIdentifierAction(R.id.share, 0);
        // The share is sent through a chooser, which wraps the real intent in EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Y la tierra estaba desordenada"));
        longPress(screen, 2).performIdentifierAction(R.id.share_as_img, 0);
        assertImage(started());
        longPress(screen, 2).performIdentifierAction(R.id.face, 0);
        assertEquals(FacebookActivity.class.getName(), started().getComponent().getClassName());
        longPress(screen, 2).performIdentifierAction(R.id.note, 0);
        saveNote("Nota");
        assertEquals("Nota", bible.getNote(1, 1, 2));

        longPress(screen, 2).performIdentifierAction(R.id.mark, 0);
        // The mark item opens a colour dialog; the green button stores hquedadoCristo as the mark.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        assertEquals(app.getColor(R.color.hquedadoCristo), mark(2));
        assertRowColour(screen, 2, mark(2));
        menu = longPress(screen, 2);
        // On a marked verse the mark item offers removal, and acting on it sets the mark back to
        // 0.
        assertEquals(app.getString(R.string.mark_del), title(menu, R.id.mark));
        menu.performIdentifierAction(R.id.mark, 0);
        assertEquals(0, mark(2));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package makes the item visible and sends the verse straight to that
        // package.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        menu = longPress(screen, 2);
        assertTrue(menu.findItem(R.id.whats).isVisible());
        menu.performIdentifierAction(R.id.whats, 0);
        Intent whats = started();
        assertEquals("com.whatsapp", whats.getPackage());
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).contains("Génesis 1:2"));
    }

    @Test
    public void listensWithTheSettingsAndStopsOnSecondPress() {
        // Settings are written before the screen opens, because it applies them when the engine
        // starts. Speed 15 becomes rate 150 and voice 12 becomes pitch 120, ten times each.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_audio_voices", "es-es-x-eea-local;es_ES;400;200;false;[networkTimeoutMs]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).apply();
        EstosElisur screen = genesis();
        // The shadow never calls onInit by itself, so success is reported here, and only then does
        // the screen set language, voice and parameters.
        TextToSpeech tts = readyTts();
        EngineTts engine = (EngineTts) shadowOf(tts);
        assertEquals("es", engine.getCurrentLanguage().getLanguage());
        assertEquals("es-es-x-eea-local", engine.getCurrentVoice().getName());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        screen.findViewById(R.id.sound).performClick();
        List<String> spoken = engine.getSpokenTextList();
        // One utterance for the title "Génesis 1" and one for each of the chapter's 31 verses.
        assertEquals(1 + 31, spoken.size());
        assertEquals("Génesis 1", spoken.get(0));
        assertTrue(spoken.get(1).startsWith("EN el principio"));
        // A second press while speaking stops the engine instead of starting again.
        screen.findViewById(R.id.sound).performClick();
        assertTrue(engine.isStopped());

        longPress(screen, 2).performIdentifierAction(R.id.listen, 0);
        // After the 32 earlier utterances, listening to one verse speaks book, chapter and verse
        // first: "Génesis 1 2".
        assertEquals("Génesis 1 2", engine.getSpokenTextList().get(32));

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        screen.findViewById(R.id.sound).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an earlier Snackbar makes way
        assertEquals(app.getString(R.string.volume_up), text(screen.getWindow().getDecorView(), R.id.snackbar_text));
    }

    @Test
    public void movesByArrowsAndSwipes() {
        // Chapter 2 has neighbours on both sides, so both arrows and both swipe directions lead
        // somewhere.
        EstosElisur screen = open(1, 2, 50, "Génesis", 0);
        screen.findViewById(R.id.next).performClick();
        assertChapter(started(), 1, 3, 50);
        // A leftward swipe (negative dx) acts as the next arrow; a rightward one acts as prev.
        swipe(screen, -400);
        assertChapter(started(), 1, 3, 50);
        screen.findViewById(R.id.prev).performClick();
        assertChapter(started(), 1, 1, 50);
        swipe(screen, 400);
        assertChapter(started(), 1, 1, 50);
        // The chapter most recently moved to is kept under "last" plus the book name.
        assertEquals("1", prefs().getString("lastGénesis", ""));
    }

    @Test
    public void searchesWithTwoLettersOrMoreAndReloadsOnClose() {
        EstosElisur screen = genesis();
        MenuItem search = optionsMenu(screen).findItem(R.id.search);
        search.expandActionView();
        ListView list = list(screen);
        // Submitted directly on the screen, because the action view is not laid out here.
        screen.onQueryTextSubmit("q");   // one letter: the whole chapter; two or more search it
        // The condition never holds, so this idles the full 3 s and gives any filter time to
        // finish before asserting that the list is unchanged.
        idleUntil(() -> false);
        assertEquals(32, list.getCount());
        screen.onQueryTextSubmit("luz");
        idleUntil(() -> list.getCount() < 32);
        // The header plus the four verses containing "luz".
        assertEquals(1 + 4, list.getCount());
        assertEquals("Y dijo Dios: Sea la luz: y fué la luz.", text(row(screen, 1), R.id.ver_texto));
        search.collapseActionView();
        // Closing the search reloads the whole chapter: 31 verses plus the header give 32 rows.
        idleUntil(() -> list.getCount() == 32);
        assertEquals(32, list.getCount());
    }

    @Test
    public void showsAndHidesCommentsNotesAndNumbersAsSettings() {
        EstosElisur screen = genesis();
        Menu menu = optionsMenu(screen);
        // Everything is shown by default, so the titles offer to hide.
        assertEquals(app.getString(R.string.menu_hide_com), title(menu, R.id.comen));
        assertEquals(app.getString(R.string.hide_num), title(menu, R.id.numbers));
        screen.findViewById(R.id.comments).performClick();
        screen.findViewById(R.id.notes).performClick();
        screen.findViewById(R.id.numbers).performClick();
        for (String shown : new String[]{"showComments", "showNotes", "showNumbers"}) {
            assertFalse(prefs().getBoolean(shown, true));
        }

        // A new screen applies the saved choices.
        screen = genesis();
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.ver_com).getVisibility());
        // The number is INVISIBLE rather than GONE, so the text keeps its indent.
        assertEquals(View.INVISIBLE, row(screen, 1).findViewById(R.id.ver_numero).getVisibility());
        longPress(screen, 2).performIdentifierAction(R.id.copy, 0);   // hidden, the number still holds
        assertTrue(clip().contains("Génesis 1:2"));
        assertEquals(app.getString(R.string.menu_show_note), title(optionsMenu(screen), R.id.note));
        // The menu items flip the same preferences back to shown.
        shadowOf(screen).clickMenuItem(R.id.comen);
        shadowOf(screen).clickMenuItem(R.id.numbers);
        assertTrue(prefs().getBoolean("showComments", false));
        assertTrue(prefs().getBoolean("showNumbers", false));
    }

    @Test
    public void textSizeReopensChapterAtTheChosenSize() {
        EstosElisur screen = open(43, 3, 21, "Juan", 16);
        screen.findViewById(R.id.text).performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int at = 0;
        while (!"24".equals(sizes.getAdapter().getItem(at))) at++;
        sizes.performItemClick(null, at, 0);
        assertEquals(24, prefs().getInt("fontSize", 0));
        // Choosing a size finishes the screen and restarts it on the same verse, 16.
        assertTrue(screen.isFinishing());
        Intent again = started();
        assertEquals(16, again.getIntExtra("Ver", 0));
        screen = loaded(Robolectric.buildActivity(EstosElisur.class, again).setup().get());
        TextView verse = row(screen, 16).findViewById(R.id.ver_texto);
        // The size is saved in sp, so on screen it is 24 times scaledDensity pixels.
        assertEquals(24 * app.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.1);
    }

    @Test
    public void optionsMenuOpensEachScreenOrAction() {
        EstosElisur screen = genesis();
        // Parallel arrays: items[i] must start screens[i].
        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_ads, R.id.menu_settings};
        Class<?>[] screens = {GobernadoresCuando.class, ConsejoMujer.class, JusticiaPotestad.class,
                PostrandoseEntonces.class, CorazonInmunda.class, DebajoNuestros.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(screen).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        shadowOf(screen).clickMenuItem(R.id.chapters);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.chapters_grid));
        shadowOf(screen).clickMenuItem(R.id.text_size);
        assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
        // The engine must report ready before listen, or nothing is spoken.
        EngineTts engine = (EngineTts) shadowOf(readyTts());
        shadowOf(screen).clickMenuItem(R.id.listen);
        assertEquals("Génesis 1", engine.getSpokenTextList().get(0));

        // The action bar's up button goes back through handleBack, as the back key does.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // Going back uses the slide_in_left enter animation.
        assertEquals(R.anim.slide_in_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
    }

    /** Mark 0 is white, 1 the default mark colour, any other value the colour itself. */
    @Test
    public void markValuesGiveRowColours() {
        // Mark 1 means the default colour, an ARGB value is shown as it is, and verse 3 has no
        // mark and stays white.
        bible.setMark(verseId(1), 1);
        bible.setMark(verseId(2), 0xFF123456);
        EstosElisur screen = genesis();
        assertEquals(app.getColor(R.color.colorMark), background(row(screen, 1)));
        assertEquals(0xFF123456, background(row(screen, 2)));
        assertEquals(app.getColor(R.color.colorWhite), background(row(screen, 3)));
    }

    /** Books are crossed both ways; nothing before Génesis 1 nor after Apocalipsis 22, arrows grey there. */
    @Test
    public void bookBoundaries() {
        // From the last chapter of book 1, next leads to chapter 1 of book 2 with its 40 chapters
        // and its name.
        EstosElisur screen = open(1, 50, 50, "Génesis", 0);
        screen.findViewById(R.id.next).performClick();
        Intent next = started();
        assertChapter(next, 2, 1, 40);
        assertEquals("Éxodo", next.getStringExtra("BookName"));
        screen = open(2, 1, 40, "Éxodo", 0);
        screen.findViewById(R.id.prev).performClick();
        assertChapter(started(), 1, 50, 50);

        // At Genesis 1 only the prev arrow is grey; neither it nor a rightward swipe starts
        // anything.
        screen = genesis();
        assertTrue(grey(screen, R.id.prev));
        assertFalse(grey(screen, R.id.next));
        screen.findViewById(R.id.prev).performClick();
        swipe(screen, 400);
        // The queue of started activities is empty, so nothing opened.
        assertNull(started());
        screen = open(66, 22, 22, "Apocalipsis", 0);
        assertTrue(grey(screen, R.id.next));
        screen.findViewById(R.id.next).performClick();
        swipe(screen, -400);
        assertNull(started());
    }

    // ---- helpers ----

    private static EstosElisur open(int book, int chapter, int count, String name, int verse) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EstosElisur.class)
                .putExtra("Book", book).putExtra("Chap", chapter).putExtra("ChapQuant", count)
                .putExtra("BookName", name).putExtra("Ver", verse);
        // setup() creates the screen, but the verses arrive later, so loaded() waits for them.
        return loaded(Robolectric.buildActivity(EstosElisur.class, intent).setup().get());
    }

    /** Once the loader has handed the chapter's verses to the list. */
    private static EstosElisur loaded(EstosElisur screen) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(screen).getAdapter();
        // Header views make the list wrap its adapter; the inner cursor adapter has a cursor once
        // the loader has delivered.
        idleUntil(() -> ((CursorAdapter) adapter.getWrappedAdapter()).getCursor() != null);
        return screen;
    }

    private static EstosElisur genesis() {
        return open(1, 1, 50, "Génesis", 0);
    }

    /** Runs the main looper until the condition holds (loaders and filters work off it), 3 s at most. */
    private static void idleUntil(BooleanSupplier done) {
        // A wall-clock deadline, because loaders and filters run on other threads that the looper
        // cannot drive.
        long end = System.currentTimeMillis() + 3000;
        do {
            idle();
            SystemClock.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        // One more idle delivers whatever was posted during the last sleep.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(EstosElisur screen) {
        return screen.findViewById(android.R.id.list);
    }

    /** List position = verse number, the header being 0. */
    private static View row(EstosElisur screen, int verse) {
        return AppHelper.INSTANCE.getViewByPosition(verse, list(screen));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static void tap(EstosElisur screen, int verse) {
        ListView list = list(screen);
        // Passes the row's id so that the item listener receives the same id as from a real tap.
        list.performItemClick(row(screen, verse), verse, list.getItemIdAtPosition(verse));
        idle();
    }

    /** Taps an unmarked verse, then the colour sheet's button. */
    private static void sheet(EstosElisur screen, int verse, int button) {
        tap(screen, verse);
        // The sheet must be open before its button is clicked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** The row shows the colour once the list is reloaded and its fade is over. */
    private static void assertRowColour(EstosElisur screen, int verse, int colour) {
        // Waits until the colour appears; after 3 s the assertion below reports the colour
        // actually shown.
        idleUntil(() -> background(row(screen, verse)) == colour);
        assertEquals(colour, background(row(screen, verse)));
    }

    private static Menu longPress(EstosElisur screen, int verse) {
        ListView list = list(screen);
        // The child index is the verse minus the first visible position; performLongClick must
        // report that it was handled.
        assertTrue(list.getChildAt(verse - list.getFirstVisiblePosition()).performLongClick());
        // The window keeps the context menu it opened in its private mContextMenu field.
        return ReflectionHelpers.getField(screen.getWindow(), "mContextMenu");
    }

    private static Menu optionsMenu(EstosElisur screen) {
        // A fresh MenuBuilder filled by the screen gives the option titles without opening the
        // menu.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void pick(int chapter) {
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.chapters_grid);
        // Chapters start at grid position 0, so chapter n is tapped at position n - 1.
        grid.performItemClick(null, chapter - 1, chapter - 1);
    }

    private static void saveNote(String note) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_text)).setText(note);
        // The positive button saves the note before the dialog closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void swipe(EstosElisur screen, int dx) {
        ListView list = list(screen);
        // The y coordinate moves only 4 px, so the gesture reads as horizontal; the sign of dx
        // decides the direction.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 500 + dx / 2f, 102, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 500 + dx, 104, 0));
        idle();
    }

    private boolean grey(EstosElisur screen, int arrow) {
        // An arrow counts as grey when its filter equals colorGray in SRC_ATOP mode.
        return ((ImageView) screen.findViewById(arrow)).getColorFilter().equals(
                new PorterDuffColorFilter(app.getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP));
    }

    private static void assertChapter(Intent intent, int book, int chapter, int count) {
        assertEquals(EstosElisur.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        assertEquals(count, intent.getIntExtra("ChapQuant", 0));
    }

    /** The image shows the tapped verse 2 (the screen was opened on none). */
    private static void assertImage(Intent image) {
        assertEquals(PoblacionesAdelante.class.getName(), image.getComponent().getClassName());
        assertEquals(2, image.getExtras().getInt("v_number"));
        assertTrue(image.getStringExtra("v_text").startsWith("Y la tierra estaba desordenada"));
    }

    private Intent started() {
        // Takes the oldest started intent off the queue, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    private static String title(Menu menu, int item) {
        return menu.findItem(item).getTitle().toString();
    }

    private SharedPreferences prefs() {
        return AppHelper.INSTANCE.getPreferences(app);
    }

    private String verseId(int verse) {
        // Queried with raw SQL on Genesis 1, so the result does not depend on BibleDatabase's own
        // getters.
        return DatabaseUtils.stringForQuery(bible.db, "SELECT _id FROM versiculos"
                + " WHERE libro = 1 AND capitulo = 1 AND numero = ?", new String[]{String.valueOf(verse)});
    }

    private int mark(int verse) {
        // The mark column holds the colour as a signed int, 0 when unmarked.
        return Integer.parseInt(DatabaseUtils.stringForQuery(bible.db, "SELECT mark FROM versiculos"
                + " WHERE libro = 1 AND capitulo = 1 AND numero = ?", new String[]{String.valueOf(verse)}));
    }

    private static TextToSpeech readyTts() {
        // The screen's engine is the most recently created TextToSpeech instance.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
