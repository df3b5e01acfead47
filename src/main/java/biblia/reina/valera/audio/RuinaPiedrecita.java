/*
 * Builds one grid cell per chapter, numbered 1 to the count returned by BibleDatabase. The adapter
 * colours the cell of lastChapter. onResume reloads lastChapter from the preferences and redraws
 * the grid, so the highlight follows whatever the chapter screen stored. A tap stores the chapter
 * under the same key and opens it at verse 0.
 */
package biblia.reina.valera.audio;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of one book (extras Book and BookName) in a grid. The last chapter read in the
 * book, stored by the chapter screen under "last" + book name, is highlighted; tapping a chapter
 * stores it the same way and opens it.
 */
public class RuinaPiedrecita extends BaseActivity {
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private SharedPreferences prefs;
    private ArrayAdapter<String> chapterAdapter;
    /**
     * Defaults to 1 when the intent has no "Book" extra.
     */
    private int bookId;
    private int chapterCount;
    /**
     * 1-based chapter number. It stays 0 until onResume, and 0 highlights no cell.
     */
    private int lastChapter;
    private String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapters_grid);

        bookId = getIntent().getIntExtra("Book", 1);
        bookName = getIntent().getStringExtra("BookName");
        prefs = appHelper.getPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(bookName);

        BibleDatabase bibleDb = new BibleDatabase(this);
        bibleDb.open();
        // The database is closed right after the count is read; the grid needs nothing else from
        // it.
        chapterCount = bibleDb.getChapterCount(bookId);
        bibleDb.close();

        List<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        final int colorPrimary = getResources().getColor(R.color.colorPrimary);
        final int colorWhite = getResources().getColor(R.color.colorWhite);
        chapterAdapter = new ArrayAdapter<String>(this, R.layout.chapter_item, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                // Positions start at 0, so lastChapter 5 colours position 4.
                boolean last = position + 1 == lastChapter;
                // Both colours are set on every call, because recycled cells would otherwise keep
                // the highlight of the cell they last showed.
                cell.setBackgroundColor(last ? colorPrimary : Color.TRANSPARENT);
                cell.setTextColor(last ? colorWhite : colorPrimary);
                return cell;
            }
        };

        GridView chapterGrid = findViewById(R.id.chapters_grid);
        chapterGrid.setAdapter(chapterAdapter);
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int chapter = position + 1;
                // Stored before opening, so the grid shows this chapter highlighted when the user
                // comes back.
                prefs.edit().putString("last" + bookName, String.valueOf(chapter)).apply();

                appHelper.openVerse(RuinaPiedrecita.this, bookName, chapter, bookId, 0, chapterCount, 0);
            }
        });
    }

    /**
     * Reads the last chapter again, since the chapter screen may have moved it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to "0" for a book never read, which leaves every cell plain.
        lastChapter = Integer.parseInt(prefs.getString("last" + bookName, "0"));
        // The grid is redrawn so the new highlight shows without rebuilding the adapter.
        chapterAdapter.notifyDataSetChanged();
    }
}
