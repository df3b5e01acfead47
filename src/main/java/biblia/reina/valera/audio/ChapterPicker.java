/*
 * Builds a grid dialog of chapter numbers and, on a tap, saves and opens the chosen chapter. show
 * fills a list with the strings 1 through chapterCount, inflates the grid, and attaches an
 * ArrayAdapter over that list. It creates the dialog before it sets the click listener, so the
 * listener can dismiss the dialog. The tap writes the chapter through AppHelper's preferences and
 * then hands off to AppHelper.openVerse.
 */
package biblia.reina.valera.audio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with the chapter numbers of one book; the chosen chapter is stored as the last one
 * read ("last" + book name) and opened in the chapter screen.
 */
public class ChapterPicker {
    private final Activity activity;

    public ChapterPicker(Activity activity) {
        this.activity = activity;
    }

    public void show(final int bookId, final int chapterCount, final String bookName) {
        List<String> chapters = new ArrayList<>();
        // With a chapterCount of 0 or less the list stays empty and the grid shows no numbers;
        // with 3 it holds "1", "2", "3".
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        GridView chapterGrid = (GridView) LayoutInflater.from(activity).inflate(R.layout.chapters_grid, null);
        chapterGrid.setAdapter(new ArrayAdapter<>(activity, R.layout.chapter_item, chapters));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setView(chapterGrid)
                .create();

        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Grid positions start at 0 while chapters start at 1, so a tap on position 2
                // gives chapter 3.
                int chapter = position + 1;
                AppHelper.INSTANCE.getPreferences(activity).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();

                // Passes 0 in the verse slot and in the last slot, and the book's chapterCount in
                // the slot that ConsejoMujer fills from getChapterCount.
                AppHelper.INSTANCE.openVerse(activity, bookName, chapter, bookId, 0, chapterCount, 0);
            }
        });
        dialog.show();
    }
}
