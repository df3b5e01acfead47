/*
 * Opens the local SQLite Bible, building it from the SQL asset on first use, and answers the
 * screens' queries on books, verses, headings, commentaries, notes, marks and favourites. open
 * must run before any query and close after the last, since only open sets db; the cursors from
 * getVerses and searchVerses belong to the caller, who closes them and reads them before close.
 * Book lookups give 0 or null for an unknown id instead of throwing, while marks and favourites
 * change rows by the verse's _id given as text.
 */
package biblia.reina.valera.audio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The Bible database: books (libros), verses (versiculos, with mark, bis, notas and date),
 * headings (titulos), commentaries (comentarios) and favourites (favoritos). It is created from
 * assets/bible.sql the first time it is opened. Verse ids are passed as the text the rows show.
 */
public class BibleDatabase {

    private static final String DATABASE_NAME = "bible.db";
    private static final String SCHEMA_FILE = "bible.sql";

    private final Context context;
    private Helper helper;
    /** Also read by PusieronApariencia, which queries the same tables. */
    SQLiteDatabase db;

    public BibleDatabase(Context context) {
        this.context = context;
    }

    public void open() {
        helper = new Helper(context);
        // On the first open this runs Helper.onCreate, so the call returns only after the whole
        // asset is loaded; each open makes a new Helper.
        db = helper.getWritableDatabase();
    }

    public void close() {
        // db keeps the closed reference, so a query after close throws IllegalStateException.
        helper.close();
    }

    /** The book's name, or null when there is no such book. */
    public String getBookName(int bookId) {
        // Null, not an empty string, for an unknown id.
        return firstString("SELECT nombre FROM libros WHERE _id = ?", String.valueOf(bookId));
    }

    /** The book's number of chapters, 0 when there is no such book. */
    public int getChapterCount(int bookId) {
        // MAX over no rows is NULL, which IFNULL turns into 0, so longForQuery always has a row to
        // read.
        return (int) DatabaseUtils.longForQuery(db,
                "SELECT IFNULL(MAX(capitulos), 0) FROM libros WHERE _id = ?",
                new String[]{String.valueOf(bookId)});
    }

    /**
     * The number that verses, headings and commentaries carry as "libro" for this book, 0 when
     * there is no such book.
     */
    public int getBookIndex(int bookId) {
        // The query gives bookId back when that book exists, e.g. 5 gives 5 and an unknown 99
        // gives 0; it only checks that the row exists.
        return (int) DatabaseUtils.longForQuery(db,
                "SELECT IFNULL(MAX(_id), 0) FROM libros WHERE _id = ?",
                new String[]{String.valueOf(bookId)});
    }

    public String getHeading(int bookIndex, int chapter, int verse) {
        // Matches book index, chapter and verse number; null when no heading stands at that verse,
        // the first row when several do.
        return firstString("SELECT texto FROM titulos WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    public String getComment(int bookIndex, int chapter, int verse) {
        return firstString("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    /** The verse's note; null when it has none (an empty note counts as none). */
    public String getNote(int bookIndex, int chapter, int verse) {
        // With notas != '', an empty note returns null like a missing one; a NULL notas also fails
        // the test, as any comparison with NULL does in SQL.
        return firstString("SELECT notas FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ? AND notas != ''",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    /** The chapter's verses in order: _id, numero, texto, mark, bis. */
    public Cursor getVerses(int bookId, int chapter) {
        // Sorted by numero, so rows come in verse order whatever their _id.
        return db.rawQuery("SELECT _id, numero, texto, mark, bis FROM versiculos"
                        + " WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(bookId), String.valueOf(chapter)});
    }

    /** The chapter's verses whose text contains the words, with the columns of getVerses. */
    public Cursor searchVerses(int bookId, int chapter, String words) {
        // The words are bound inside % signs and so match anywhere in the text; a % or _ in them
        // still acts as a LIKE wildcard, and SQLite's LIKE ignores case only for ASCII letters.
        return db.rawQuery("SELECT _id, numero, texto, mark, bis FROM versiculos"
                        + " WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(bookId), String.valueOf(chapter), "%" + words + "%"});
    }

    /** Stores the mark (0 none, 1 default colour, else the colour itself); true when a row changed. */
    public boolean setMark(String verseId, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        // update gives the number of rows changed, 0 when no verse has that _id.
        return db.update("versiculos", values, "_id = ?", new String[]{verseId}) > 0;
    }

    /** Adds the verse to the favourites, or removes it when it was one; true when added. */
    public boolean toggleFavorite(String verseId) {
        // Deleting first doubles as the check: any row removed, even several for one verse, means
        // it was a favourite.
        if (db.delete("favoritos", "versiculo = ?", new String[]{verseId}) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("versiculo", verseId);
        db.insert("favoritos", null, values);
        return true;
    }

    public boolean isFavorite(String verseId) {
        // Counts the matching rows instead of reading them.
        return DatabaseUtils.queryNumEntries(db, "favoritos", "versiculo = ?", new String[]{verseId}) > 0;
    }

    /** A random verse: verse number, book id, chapter, book name, text (empty when none). */
    public ArrayList<String> getDefaultVerse() {
        ArrayList<String> verse = new ArrayList<>();
        // ORDER BY RANDOM() sorts every joined row to pick one; the join leaves out verses whose
        // libro matches no book.
        Cursor cursor = db.rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto"
                + " FROM versiculos v JOIN libros l ON l._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
        if (cursor.moveToFirst()) {
            // Columns come in SELECT order, all read as text, so numbers arrive as strings such as
            // "3".
            for (int i = 0; i < 5; i++) {
                verse.add(cursor.getString(i));
            }
        }
        cursor.close();
        return verse;
    }

    private String firstString(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        // Only the first row's first column is read; no row gives null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /**
     * Creates the database from the SQL file in assets (one statement per line, "--" lines are
     * comments) and stores the number of books as "bookTotal" in the "BiblePreferences" file.
     */
    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            // Version 1; raising it makes devices that already have the database call onUpgrade
            // instead of onCreate.
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database has no version yet; SQLiteOpenHelper wraps it in a
            // transaction, so a failure leaves no half-built tables and the next open tries again.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SCHEMA_FILE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("--")) {
                        // Each kept line runs alone, so every statement must fit on one line of
                        // the asset.
                        db.execSQL(line);
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable asset becomes an unchecked exception, which ends the
                // creation.
                throw new RuntimeException(e);
            }
            // Counted after the inserts, in the same transaction.
            int bookTotal = (int) DatabaseUtils.queryNumEntries(db, "libros");
            context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                    .edit().putInt("bookTotal", bookTotal).apply();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists, so there is nothing to upgrade from.
        }
    }
}
