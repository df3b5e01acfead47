/*
 * Shows the text sizes as single-choice items, with the stored size checked. A choice saves the
 * size, reopens the chapter at the same verse through AppHelper.openVerse and closes the current
 * chapter screen.
 */
package biblia.reina.valera.audio;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the reader choose the text size ("fontSize" in the app preferences, 0 = the layout's own
 * size). The chapter is then opened again on the same verse, so the new size applies.
 */
public class FontSizeDialog {
    /**
     * The labels are built in this order, so a dialog index is also an index into this array.
     */
    private static final int[] SIZES = {0, 14, 16, 18, 20, 22, 24, 28, 32};
    private final Activity activity;

    public FontSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verse, final int book, final int chapter, final int chapterCount,
                     final String bookName, final int daily) {
        final AppHelper appHelper = AppHelper.INSTANCE;
        int current = appHelper.getPreferences(activity).getInt("fontSize", 0);

        String[] labels = new String[SIZES.length];
        // Stays -1 when the stored size is not in SIZES, and then no item is checked.
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = (SIZES[i] == 0) ? activity.getString(R.string.font_dialog_default) : String.valueOf(SIZES[i]);
            if (SIZES[i] == current) {
                checked = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_size)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which indexes SIZES directly: for example, item 3 stores 18.
                        appHelper.getPreferences(activity).edit().putInt("fontSize", SIZES[which]).apply();
                        // Replace the open chapter with one read at the new size.
                        appHelper.openVerse(activity, bookName, chapter, book, verse, chapterCount, daily);
                        // The old screen is closed so that Back does not return to the text at its
                        // old size.
                        activity.finish();
                    }
                })
                .show();
    }
}
