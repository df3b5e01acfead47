/*
 * Opens the home and chapters screens with open(), which waits for their loaders and then lays the
 * window out at 1080x1920 so that grid children exist for getChildAt. Swipes are built from raw
 * touch events, and taps go through performItemClick. The started intents show what each tap
 * opens. The tab, book and last-read chapter carry between screens through shared preferences,
 * which is why reopening the home screen or the chapters screen shows them.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/** The home screen's books (tabs, swipes, what it remembers) and a book's chapters. */
@RunWith(RobolectricTestRunner.class)
public class BooksScreenTest {

    /** Builds the screen, lets its loaders and delayed scrolls run, and lays it out on a phone. */
    static <T extends AppCompatActivity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume before any waiting.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idleAndLayout(activity);
        return activity;
    }

    static void idleAndLayout(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the loaders query on a background thread: wait for their rows
        for (int i = 0; i < 500 && LoaderManager.getInstance(activity).hasRunningLoaders(); i++) {
            LockSupport.parkNanos(10_000_000);
            // idle() delivers to the main thread the results that the loaders posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // Without a measure and layout pass the grid creates no children, and getChildAt would
        // return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A horizontal fling across the view, from fromX to toX. */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // All four events share one y, so the move is purely horizontal; 800 px in 60 ms is fast
        // enough to count as a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, toX, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 400, 0));
        // Lets the tab change and its reload run before the caller checks the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String bookAt(GridView grid, int position) {
        // Asks the adapter for a fresh cell, so positions that are off screen, such as 38, can be
        // read as well.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.libro_name)).getText().toString();
    }

    @Test
    public void tabsFilterTheBooksSwipesTurnThemAndTheLastTabAndBookAreKept() {
        GobernadoresCuando home = open(GobernadoresCuando.class, null);
        GridView grid = home.findViewById(R.id.librosList);
        assertEquals(66, grid.getCount());

        home.findViewById(R.id.oldBooks).performClick();
        idleAndLayout(home);
        assertEquals(39, grid.getCount());
        assertEquals("Malaquías", bookAt(grid, 38));

        // Going from x 900 to 100 moves leftwards.
        swipe(grid, 900, 100); // to the left: the next tab
        idleAndLayout(home);
        assertEquals(27, grid.getCount());
        assertEquals("Mateo", bookAt(grid, 0));

        View juan = grid.getChildAt(3);
        // John is the fourth New Testament book, at position 3 of the New tab.
        grid.performItemClick(juan, 3, grid.getItemIdAtPosition(3));

        // a new start comes back to the New tab, scrolled to Juan
        home = open(GobernadoresCuando.class, null);
        grid = home.findViewById(R.id.librosList);
        assertEquals(27, grid.getCount());
        assertEquals(3, grid.getCheckedItemPosition());
        // A grid child index is the position minus the first visible position.
        int first = grid.getFirstVisiblePosition();   // the checked cell is marked, the next one not
        // getCurrent() picks the drawable for the cell's present state, so the checked cell's
        // colour can be compared with its neighbour's.
        assertNotEquals(((ColorDrawable) grid.getChildAt(3 - first).getBackground().getCurrent()).getColor(),
                ((ColorDrawable) grid.getChildAt(4 - first).getBackground().getCurrent()).getColor());
        // The active tab is marked by its label turning yellow.
        assertEquals(home.getResources().getColor(R.color.colorYellow),
                ((TextView) home.findViewById(R.id.newBooks)).getCurrentTextColor());

        swipe(grid, 100, 900); // to the right: the previous tab
        assertEquals(39, grid.getCount());
        swipe(grid, 100, 900);
        assertEquals(66, grid.getCount());
    }

    @Test
    public void aBookShowsItsChaptersWithTheLastReadMarkedAndAChapterOpensWithItsVerses() {
        GobernadoresCuando home = open(GobernadoresCuando.class, null);
        GridView books = home.findViewById(R.id.librosList);
        // Position 42 of the full list is book id 43, passed as the row id.
        books.performItemClick(books.getAdapter().getView(42, null, books), 42, 43);
        Intent toChapters = shadowOf(home).getNextStartedActivity();
        assertEquals(RuinaPiedrecita.class.getName(), toChapters.getComponent().getClassName());
        assertEquals(43, toChapters.getIntExtra("Book", 0));
        assertEquals("Juan", toChapters.getStringExtra("BookName"));

        // The last-read chapter is saved under "last" plus the book name; "3" should colour grid
        // position 2.
        home.getSharedPreferences("BiblePreferences", 0).edit().putString("lastJuan", "3").commit();
        AppCompatActivity chapters = open(RuinaPiedrecita.class, toChapters);
        GridView grid = chapters.findViewById(R.id.chapters_grid);
        assertEquals(21, grid.getCount());
        assertEquals(chapters.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getChildAt(3).getBackground()).getColor());

        // Grid positions start at 0, so position 2 opens chapter 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent toChapter = shadowOf(chapters).getNextStartedActivity();
        assertEquals(EstosElisur.class.getName(), toChapter.getComponent().getClassName());
        assertEquals(3, toChapter.getIntExtra("Chap", 0));
        assertEquals(21, toChapter.getIntExtra("ChapQuant", 0));
        assertEquals(43, toChapter.getIntExtra("Book", 0));
        assertEquals("Juan", toChapter.getStringExtra("BookName"));

        AppCompatActivity reading = open(EstosElisur.class, toChapter);
        ListView verses = reading.findViewById(android.R.id.list);
        // Headers and footers are subtracted, which leaves the 36 verses of John 3.
        assertEquals(36, verses.getCount() - verses.getHeaderViewsCount() - verses.getFooterViewsCount());
    }
}
