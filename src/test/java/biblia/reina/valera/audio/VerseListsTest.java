/*
 * Checks the three verse list activities against Juan 3:16, whose id comes from verseId. Rows are
 * written straight into BibleDatabase or through the note dialog. Each list opens with
 * BooksScreenTest's open; the helpers below read its ListView rows and open a row's menu through
 * ver_menu. They pick items by title from the latest AlertDialog, then idle and lay out again so
 * the list shows the change before the next check.
 */
package biblia.reina.valera.audio;

import static biblia.reina.valera.audio.BibleDataTest.verseId;
import static biblia.reina.valera.audio.BooksScreenTest.idleAndLayout;
import static biblia.reina.valera.audio.BooksScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The favourite, note and marked lists: what the chapter screen stores shows in them, a row opens
 * its chapter on the verse, each verse menu action gives its result, an empty list says so.
 */
@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {
    private BibleDatabase db;
    private String juan316;

    @Before
    public void openDatabase() {
        // Each test gets its own open database, closed afterwards, and the id of Juan 3:16 as the
        // string that the rows and NotesDialog work with.
        db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.open();
        juan316 = verseId(db, 43, 3, 16);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    private static View row(AppCompatActivity a, int row) {
        ListView list = a.findViewById(R.id.versiculosList);
        // getChildAt counts only laid-out child views, so this works only after idleAndLayout and
        // only for rows on screen.
        return list.getChildAt(row + 1); // 0 is the list's header
    }

    private static String text(AppCompatActivity a, int row, int id) {
        return ((TextView) row(a, row).findViewById(id)).getText().toString();
    }

    private static int rows(AppCompatActivity a) {
        ListView list = a.findViewById(R.id.versiculosList);
        // Counts adapter items minus the header, so an empty list gives 0.
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Opens the row's verse menu with its menu button and gives the titles shown. */
    private static List<String> menu(AppCompatActivity a, int row) {
        row(a, row).findViewById(R.id.ver_menu).performClick();
        idleAndLayout(a);
        // The menu is the newest dialog; its items are read through the list adapter, so the
        // titles come back in the order shown.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add(items.getItem(i).toString());
        return titles;
    }

    /** Chooses the item with that title in the row's verse menu. */
    private static void choose(AppCompatActivity a, int row, String title) {
        int at = menu(a, row).indexOf(title);
        // Fails with the title as its message when the menu lacks that item.
        assertTrue(title, at >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, at, at);
        idleAndLayout(a);
    }

    /** The message shown, once an earlier test's Snackbar has made way for it. */
    private static String snackbar(AppCompatActivity a) {
        // One second of looper time lets the queued Snackbar show. Its text view is then found by
        // the Material library's id anywhere in the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView shown = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return shown.getText().toString();
    }

    /** Taps the row and checks that the chapter screen is opened on Juan 3:16. */
    private static void tapOpensJuan316(AppCompatActivity a) {
        row(a, 0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(EstosElisur.class.getName(), opened.getComponent().getClassName());
        assertEquals("Juan", opened.getStringExtra("BookName"));
        assertEquals(43, opened.getIntExtra("Book", 0)); // the id kept in book_id
        assertEquals(3, opened.getIntExtra("Chap", 0)); // "3:" read back
        assertEquals(16, opened.getIntExtra("Ver", 0));
        // 21 is the number of chapters in Juan, passed on to the chapter screen.
        assertEquals(21, opened.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void favouritesListTheVersesAndTheirMenuCopiesMarksAndRemoves() {
        db.toggleFavorite(juan316); // as the chapter screen's favourite item
        AppCompatActivity favourites = open(ConsejoMujer.class, null);
        assertEquals(1, rows(favourites));
        assertEquals("Juan", text(favourites, 0, R.id.ver_book));
        assertEquals("3:", text(favourites, 0, R.id.ver_chap));
        assertEquals("43", text(favourites, 0, R.id.book_id));
        tapOpensJuan316(favourites);

        List<String> titles = menu(favourites, 0);
        // No com.whatsapp package is installed in this test and the item is absent; the notes test
        // installs one and uses the item.
        assertFalse(titles.contains("WhatsApp"));
        assertTrue(titles.contains("Quitar de favoritos"));
        choose(favourites, 0, "Copiar");
        ClipboardManager clipboard = (ClipboardManager) favourites.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with a cross, the reference, a blank line and the quoted verse.
        assertTrue(clipboard.getText().toString().startsWith("✝ Juan 3:16\n\n\"Porque de tal manera"));

        choose(favourites, 0, "Resaltar");
        // Resaltar opens a colour dialog, and its green view sets the mark to hquedadoCristo.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        idleAndLayout(favourites);
        int green = favourites.getResources().getColor(R.color.hquedadoCristo);
        // ver_mark holds the colour's int as text, and the row background is painted in the same
        // colour.
        assertEquals(String.valueOf(green), text(favourites, 0, R.id.ver_mark));
        assertEquals(green, ((ColorDrawable) row(favourites, 0).getBackground()).getColor());
        choose(favourites, 0, "Quitar resaltado");
        assertEquals("0", text(favourites, 0, R.id.ver_mark));

        choose(favourites, 0, "Quitar de favoritos");
        assertFalse(db.isFavorite(juan316));
        // Removing the only favourite empties the list at once, and the screen reports it with the
        // favorites_empty Snackbar.
        assertEquals(0, rows(favourites));
        assertEquals(favourites.getString(R.string.favorites_empty), snackbar(favourites));
    }

    @Test
    public void notesListTheNoteAndItsDateAndTheNoteItemEditsIt() {
        // The package manager now lists com.whatsapp; with it the menu offers WhatsApp, and the
        // started intent targets that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(packageNamed("com.whatsapp"));
        JusticiaPotestad notes = open(JusticiaPotestad.class, null);
        // The list is empty on opening and says so before any note exists.
        assertEquals(notes.getString(R.string.notes_empty), snackbar(notes));

        // NotesDialog takes the verse id as an int, so the string id is parsed.
        new NotesDialog(notes).show(Integer.parseInt(juan316)); // the chapter screen's note dialog
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_text)).setText("Amor de Dios");
        // The positive button saves the typed note for the verse.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAndLayout(notes);
        assertEquals(1, rows(notes));
        assertEquals("Amor de Dios", text(notes, 0, R.id.ver_nota));
        // The note's date is today's in dd/MM/yyyy with the default locale, so the check holds on
        // any day.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
                text(notes, 0, R.id.note_date));
        tapOpensJuan316(notes);

        choose(notes, 0, "Compartir");
        // Compartir starts a chooser, and the share intent itself is carried in its EXTRA_INTENT.
        Intent share = shadowOf(notes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(notes.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
        choose(notes, 0, "WhatsApp");
        Intent whatsApp = shadowOf(notes).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("✝ Juan 3:16"));

        choose(notes, 0, "Añadir a favoritos");
        assertTrue(db.isFavorite(juan316));

        choose(notes, 0, "Nota");
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Amor de Dios", ((EditText) dialog.findViewById(R.id.note_text)).getText().toString());
        // The neutral button deletes the note, which removes its row.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // delete
        idleAndLayout(notes);
        assertEquals(0, rows(notes));
    }

    @Test
    public void markedListColoursTheBookNameAndUnmarks() {
        int pink = RuntimeEnvironment.getApplication().getResources().getColor(R.color.gchipreRebosando);
        db.setMark(juan316, pink); // as the chapter screen's colour sheet
        AppCompatActivity marked = open(PostrandoseEntonces.class, null);
        assertEquals(1, rows(marked));
        Spanned book = (Spanned) ((TextView) row(marked, 0).findViewById(R.id.ver_book)).getText();
        // The book name gets a full block character in front of it.
        assertEquals("\u2588 Juan", book.toString());
        // Only the block's span is checked, and it must carry the mark colour.
        ForegroundColorSpan[] spans = book.getSpans(0, 1, ForegroundColorSpan.class);
        assertEquals(pink, spans[0].getForegroundColor());
        tapOpensJuan316(marked);

        assertTrue(menu(marked, 0).contains("Quitar resaltado"));
        choose(marked, 0, "Quitar resaltado");
        assertEquals(0, rows(marked));
        assertEquals(marked.getString(R.string.highlighted_empty), snackbar(marked));
    }

    /**
     * A minimal PackageInfo with only the name set, which is enough for the shadow package manager
     * to list it.
     */
    private static PackageInfo packageNamed(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
