/*
 * Routes each content Uri through a UriMatcher to a fixed SQL query on the database opened in
 * onCreate, and returns the cursor. Any projection passed in is ignored. On the verses Uri,
 * selection and sortOrder carry numbers rather than SQL. An unmatched Uri throws
 * IllegalArgumentException, and every write method throws UnsupportedOperationException.
 */
package biblia.reina.valera.audio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider over BibleDatabase for the screens' loaders.
 * <ul>
 * <li>CONTENT_URI with selection = chapter and sortOrder = book id: that chapter's verses
 * (_id, numero, texto, mark, bis). With no selection: the marked verses (mark != 0) with
 * _id, texto, numero, capitulo, libro, mark.</li>
 * <li>NOTES_URI: the verses that have a note, with bis, notas and date as well.</li>
 * <li>Fav.CONTENT_URI: the favourite verses, last added first, with the marked verses' columns.</li>
 * <li>ALL/OLD/NEW_BOOKS_URI: books (_id, nombre); old ones are up to R.string.last_nt_book.</li>
 * </ul>
 */
public class PusieronApariencia extends ContentProvider {

    /**
     * Shared with Fav so that its Uri falls on the "favoritos" route below.
     */
    static final String AUTHORITY = "biblia.reina.valera.audio.provider";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "versiculos");
    public static final Uri NOTES_URI = Uri.withAppendedPath(BASE_URI, "notas");
    public static final Uri ALL_BOOKS_URI = Uri.withAppendedPath(BASE_URI, "libros");
    public static final Uri OLD_BOOKS_URI = Uri.withAppendedPath(BASE_URI, "libros/antiguo");
    public static final Uri NEW_BOOKS_URI = Uri.withAppendedPath(BASE_URI, "libros/nuevo");

    private static final int VERSES = 1;
    private static final int NOTES = 2;
    private static final int FAVORITES = 3;
    private static final int ALL_BOOKS = 4;
    private static final int OLD_BOOKS = 5;
    private static final int NEW_BOOKS = 6;

    /**
     * NO_MATCH makes unknown Uris fall to the default branch, which throws.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "versiculos", VERSES);
        MATCHER.addURI(AUTHORITY, "notas", NOTES);
        MATCHER.addURI(AUTHORITY, "favoritos", FAVORITES);
        MATCHER.addURI(AUTHORITY, "libros", ALL_BOOKS);
        MATCHER.addURI(AUTHORITY, "libros/antiguo", OLD_BOOKS);
        MATCHER.addURI(AUTHORITY, "libros/nuevo", NEW_BOOKS);
    }

    /**
     * The three verse-list queries start with these columns in this order, so their rows can be
     * read at the same positions.
     */
    private static final String LIST_COLUMNS = "_id, texto, numero, capitulo, libro, mark";

    private BibleDatabase bible;

    /** Opens the database here, so it is created once, at start, before any loader runs. */
    @Override
    public boolean onCreate() {
        // The database stays open for the provider's whole life; each query reuses it.
        bible = new BibleDatabase(getContext());
        bible.open();
        return true;
    }

    /**
     * Projection is ignored: each Uri has its own columns. On CONTENT_URI the selection is the
     * chapter number and the sortOrder the book id (as EstosElisur passes them).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Read on every query, though only the two book-range queries use it.
        String lastOldBook = getContext().getString(R.string.last_nt_book);
        switch (MATCHER.match(uri)) {
            case VERSES:
                if (selection != null) {
                    // sortOrder is the book and selection is the chapter: for example, selection
                    // "3" with sortOrder "40" gives chapter 3 of book 40. A missing sortOrder or a
                    // non-numeric value throws NumberFormatException.
                    return bible.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                }
                // Without a selection, the marked verses come back in book, chapter and verse
                // order.
                return bible.db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos"
                        + " WHERE mark != 0 ORDER BY libro, capitulo, numero", null);
            case NOTES:
                // In SQL, a comparison with NULL is never true, so verses whose note was cleared
                // to NULL are left out along with empty ones.
                return bible.db.rawQuery("SELECT " + LIST_COLUMNS + ", bis, notas, date FROM versiculos"
                        + " WHERE notas != '' ORDER BY libro, capitulo, numero", null);
            case FAVORITES:
                return bible.db.rawQuery("SELECT " + LIST_COLUMNS + " FROM versiculos"
                        + " JOIN favoritos ON versiculo = _id ORDER BY favoritos.rowid DESC", null);
            case ALL_BOOKS:
                return bible.db.rawQuery("SELECT _id, nombre FROM libros ORDER BY _id", null);
            case OLD_BOOKS:
                // The old and new queries split at the same bound, with <= and >, so each book is
                // in exactly one of them.
                return bible.db.rawQuery("SELECT _id, nombre FROM libros WHERE _id <= ? ORDER BY _id",
                        new String[]{lastOldBook});
            case NEW_BOOKS:
                return bible.db.rawQuery("SELECT _id, nombre FROM libros WHERE _id > ? ORDER BY _id",
                        new String[]{lastOldBook});
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    /** The screens only read through the provider; they write through BibleDatabase. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }
}

/**
 * The favourites' Uri. A top-level class because ConsejoMujer names it as plain Fav.
 */
class Fav {
    /**
     * Built from the same authority and path as the FAVORITES route, so queries on it reach that
     * branch.
     */
    static final Uri CONTENT_URI = Uri.withAppendedPath(
            Uri.parse("content://" + PusieronApariencia.AUTHORITY), "favoritos");
}
