/*
 * Reads the verse's note, shows it in an editable dialog and writes the result back through
 * saveNote. The database is opened and closed around each read and each write. After a write,
 * loader 112 is restarted on the activity when the activity implements the loader callbacks, so
 * its list shows the change.
 */
package biblia.reina.valera.audio;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Edits the note of one verse (columns notas and date of the verses table): save, delete (shown
 * when there is a note) or cancel. After a change the screen's list, loader 112, is reloaded.
 */
public class NotesDialog {
    private final AppCompatActivity activity;

    public NotesDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void show(int verseId) {
        // The id is kept as a string for the "_id = ?" selection arguments.
        final String id = String.valueOf(verseId);
        BibleDatabase bibleDb = new BibleDatabase(activity);
        bibleDb.open();
        Cursor cursor = bibleDb.db.query("versiculos", new String[]{"notas"}, "_id = ?", new String[]{id}, null, null, null);
        // null when no row has this id or the row has no note; both cases show an empty field and
        // no delete button.
        String note = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        // The database is closed before the dialog is shown; saveNote opens its own.
        bibleDb.close();

        View view = LayoutInflater.from(activity).inflate(R.layout.notes_dialog, null);
        final EditText noteText = view.findViewById(R.id.note_text);
        noteText.setText(note);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.note)
                .setView(view)
                .setPositiveButton(R.string.notes_dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so a note of only spaces is saved as empty, which
                        // removes it.
                        saveNote(id, noteText.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // Delete is offered only when a non-empty note exists.
        if (note != null && !note.isEmpty()) {
            builder.setNeutralButton(R.string.notes_dialog_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveNote(id, "");
                }
            });
        }
        builder.show();
    }

    /**
     * Stores the note with today's date; an empty note removes it (notas and date cleared).
     */
    @SuppressWarnings("unchecked")
    private void saveNote(String id, String text) {
        ContentValues values = new ContentValues();
        // The note and its date are cleared together, so no date is left without a note.
        if (text.isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", text);
            // The date is stored as day/month/year text with two-digit day and month, in the
            // device locale.
            values.put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
        }
        BibleDatabase bibleDb = new BibleDatabase(activity);
        bibleDb.open();
        // When no row has this id, the update changes nothing.
        bibleDb.db.update("versiculos", values, "_id = ?", new String[]{id});
        bibleDb.close();

        // Every screen that opens this dialog lists its verses through loader 112.
        if (activity instanceof LoaderManager.LoaderCallbacks) {
            LoaderManager.getInstance(activity).restartLoader(112, null,
                    (LoaderManager.LoaderCallbacks<Cursor>) activity);
        }
    }
}
