/*
 * Opens the bundled sample through BibleDatabase and changes rows either through its methods or
 * with raw updates on its db handle. Rows are read back through the same object or through the
 * ContentResolver, so the provider's URI routing and filters are checked against the same data.
 * Each test gets a fresh connection and closes it afterwards. verseId, which finds a verse's _id
 * by scanning its chapter, is static so that other tests can use it.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The database rules and the content provider's branches, on the shipped sample. */
@RunWith(RobolectricTestRunner.class)
public class BibleDataTest {
    private BibleDatabase db;
    private ContentResolver resolver;

    @Before
    public void open() {
        db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.open();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void close() {
        db.close();
    }

    /** The _id of a verse of the sample. */
    static String verseId(BibleDatabase db, int book, int chapter, int verse) {
        // Column 0 holds the row's _id and column 1 the verse number, as the loop reads them.
        Cursor c = db.getVerses(book, chapter);
        String id = null;
        while (c.moveToNext()) if (c.getInt(1) == verse) id = c.getString(0);
        c.close();
        return id;
    }

    private String[] firstColumn(Uri uri, String selection, String sortOrder, String column) {
        Cursor c = resolver.query(uri, null, selection, null, sortOrder);
        String[] values = new String[c.getCount()];
        while (c.moveToNext()) values[c.getPosition()] = c.getString(c.getColumnIndexOrThrow(column));
        c.close();
        return values;
    }

    @Test
    public void providerGivesEachUriItsRows() {
        // a chapter (selection = chapter, sortOrder = book id, as the chapter screen asks)
        String[] numbers = firstColumn(PusieronApariencia.CONTENT_URI, "3", "43", "numero");
        assertEquals(36, numbers.length);
        assertEquals("1", numbers[0]);
        assertEquals("36", numbers[35]);
        // no selection: only the marked verses
        db.setMark(verseId(db, 39, 4, 2), 1);
        assertArrayEquals(new String[]{"39"}, firstColumn(PusieronApariencia.CONTENT_URI, null, null, "libro"));
        // notes: a verse with a note, not one whose note was emptied
        ContentValues note = new ContentValues();
        note.put("notas", "Sol de justicia");
        note.put("date", "01/02/2024");
        // Notes are written straight into versiculos, because the content is all that matters for
        // the notes URI.
        db.db.update("versiculos", note, "_id = ?", new String[]{verseId(db, 1, 1, 3)});
        // A note set to the empty string must not appear in the notes list.
        note.put("notas", "");
        db.db.update("versiculos", note, "_id = ?", new String[]{verseId(db, 1, 1, 4)});
        assertArrayEquals(new String[]{"Sol de justicia"}, firstColumn(PusieronApariencia.NOTES_URI, null, null, "notas"));
        // favourites
        db.toggleFavorite(verseId(db, 43, 3, 16));
        assertArrayEquals(new String[]{"16"}, firstColumn(Fav.CONTENT_URI, null, null, "numero"));
        // books: all, old (up to last_nt_book 39) and new
        String[] all = firstColumn(PusieronApariencia.ALL_BOOKS_URI, null, null, "nombre");
        String[] old = firstColumn(PusieronApariencia.OLD_BOOKS_URI, null, null, "nombre");
        String[] nt = firstColumn(PusieronApariencia.NEW_BOOKS_URI, null, null, "nombre");
        // The split at book 39 gives 39 old and 27 new books, 66 in all.
        assertEquals(66, all.length);
        assertEquals(39, old.length);
        assertEquals("Malaquías", old[38]);
        assertEquals(27, nt.length);
        assertEquals("Mateo", nt[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void providerRefusesAnUnknownUri() {
        resolver.query(Uri.parse("content://" + PusieronApariencia.AUTHORITY + "/otro"), null, null, null, null);
    }

    @Test
    public void markAndFavouriteRules() {
        String id = verseId(db, 19, 23, 1);
        assertTrue(db.setMark(id, 0xFF00AA00));
        // The colour is stored as a signed 32-bit int: 0xFF00AA00 is 4278233600, which minus 2^32
        // reads back as -16733696.
        assertArrayEquals(new String[]{"-16733696"}, firstColumn(PusieronApariencia.CONTENT_URI, null, null, "mark"));
        // No row has this id, so nothing is updated and setMark reports false.
        assertFalse(db.setMark("99999", 1));

        assertFalse(db.isFavorite(id));
        // toggleFavorite returns the new state: true after adding, false after removing.
        assertTrue(db.toggleFavorite(id));
        assertTrue(db.isFavorite(id));
        assertFalse(db.toggleFavorite(id));
        assertFalse(db.isFavorite(id));
    }

    @Test
    public void searchChapterCountAndRandomVerse() {
        // the search stays in its chapter
        Cursor found = db.searchVerses(43, 3, "unigénito");
        assertEquals(2, found.getCount());
        found.close();
        found = db.searchVerses(43, 1, "unigénito");
        assertEquals(0, found.getCount());
        found.close();

        assertEquals(150, db.getChapterCount(19));
        // Book 67 lies past the last book, so it has no chapters and no name.
        assertEquals(0, db.getChapterCount(67));
        assertNull(db.getBookName(67));
        // By this point the database has stored the number of books, 66, in BiblePreferences.
        assertEquals(66, RuntimeEnvironment.getApplication()
                .getSharedPreferences("BiblePreferences", 0).getInt("bookTotal", 0));

        // a random verse: its parts agree with the database; "reload" brings others
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            // Entries as read here: 0 the verse number, 1 the book, 2 the chapter, 3 the book
            // name, 4 the text.
            ArrayList<String> verse = db.getDefaultVerse();
            int book = Integer.parseInt(verse.get(1));
            assertEquals(db.getBookName(book), verse.get(3));
            Cursor c = db.getVerses(book, Integer.parseInt(verse.get(2)));
            // Verse n is at cursor position n - 1, since the chapter's rows run from verse 1 in
            // order.
            c.moveToPosition(Integer.parseInt(verse.get(0)) - 1);
            assertEquals(c.getString(2), verse.get(4));
            c.close();
            seen.add(verse.get(4));
        }
        // Ten draws must produce more than one distinct text, which shows the verse is not fixed.
        assertTrue(seen.size() > 1);
    }
}
