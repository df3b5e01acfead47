/*
 * Adds no behaviour over SimpleCursorAdapter; every argument passes unchanged to the platform
 * constructor, so the cursor must include an _id column.
 */
package biblia.reina.valera.audio;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds cursor columns to the views of a row layout, column i to view id i. The screens extend it
 * in place to adjust each row in getView.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
