/*
 * Shows the favorite verses in a list fed by a CursorLoader over Fav.CONTENT_URI, and restarts
 * loader id 112 after every change so the rows are rebuilt from the database. onCreate wires up
 * the loader, a full-screen loading overlay, a non-selectable header and a VerseAdapter whose
 * getView turns raw columns into display text and a background color. A row tap opens the verse,
 * and a long press builds a context menu that copies, shares, toggles the favorite, marks the
 * verse or opens a note. Marking goes through showColorPicker, which stores the verse id and
 * position in preferences before it shows a bottom sheet whose buttons call ndemandaEntonces.
 */
package biblia.reina.valera.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Lists the favorite verses. Each row's views hold the verse data that the click, context menu and
 * color picker read back, so the row text is the data source for those actions.
 */
public class ConsejoMujer
        extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Besides showing the rows, it is passed to getViewByPosition in ndemandaEntonces to find the
     * row view at the saved position.
     */
    private ListView versesList;
    /**
     * Created in onCreate with no cursor; onLoadFinished and onLoaderReset swap cursors into it.
     */
    private VerseAdapter cursorAdapter;
    /**
     * Opened in onCreate and closed in onDestroy. Marks, favorites, book names and chapter counts
     * all go through it.
     */
    private BibleDatabase bibleDb;
    /**
     * Built as a field initializer with this activity, so it exists before onCreate runs.
     */
    private NotesDialog notePresenter = new NotesDialog(this);
    private RelativeLayout loadingLayout;
    /**
     * Set to this in onCreate and used as the LoaderManager owner whenever loader 112 is
     * restarted.
     */
    private AppCompatActivity activity;
    /**
     * getView writes these for whichever row it bound last. The click and menu handlers look up
     * the views of their own row instead.
     */
    private TextView verseIdView, verseText, verseNumView, verseMark, chapterView, bookNameView, bookIdView;
    private TextView toolbarTitle;
    /**
     * Opened in onCreate as "BiblePreferences". It carries the font size and the verse id and
     * position that showColorPicker hands to ndemandaEntonces.
     */
    private SharedPreferences preferences;
    /**
     * Replaced by a new dialog each time showColorPicker runs; ndemandaEntonces dismisses
     * whichever one is current.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Shared singletons. The tracker is null-checked before its one use in onCreate.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private String bibleVersion;
    /**
     * Public and set to this in onCreate. It is passed to AppHelper for snackbars, background
     * animations and opening verses.
     */
    public Context context;
    /**
     * Read from resources in onCreate. colorWhite stands for "unmarked" both in getView and in the
     * menu's mark/unmark test, and colorMark is what a stored mark of 1 shows.
     */
    private int colorWhite;
    private int colorMark;
    private float textSizeVerse, textSizeBook;
    /**
     * Read once in onCreate, so a later change in preferences reaches the list only when the
     * activity is created again.
     */
    private int fontSize;

    /**
     * Read together with viewIds: column i is bound to view i, so both arrays must keep the same
     * length and order. "libro" lands in ver_book as a number, which getView later replaces with
     * the book name.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark"
    };

    /**
     * Must line up index by index with projection above.
     */
    int[] viewIds = new int[]{
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark
    };

    /**
     * Takes the clicked View, and its id picks the color, so each picker button in the color sheet
     * has to carry one of the ids handled below. The verse id and list position are the ones
     * showColorPicker stored in preferences just before the sheet opened.
     */
    public void ndemandaEntonces(View v) {

        //get ID and position of current selected verse to send to the database
        String verseId = preferences.getString("ver_id_color", "1");
        // Missing keys fall back to verse "1" and position 0, so this assumes showColorPicker ran
        // first.
        int position = preferences.getInt("ver_position_color", 0);
        //get verse view
        View vv = appHelper.getViewByPosition(position, versesList);

        //store colors in local variables.
        int gray = getResources().getColor(R.color.tsacrificabaMuerte);
        // Each color is read from resources on every click. The same int is written to the
        // database and used as the fade target, and getView later applies the stored int directly
        // as the row background.
        int blue = getResources().getColor(R.color.bespaldasLevitas);
        int green = getResources().getColor(R.color.hquedadoCristo);
        int skyBlue = getResources().getColor(R.color.wmaldicionEntonces);
        int marineBlue = getResources().getColor(R.color.lflorecianVerdadero);
        int pink = getResources().getColor(R.color.gchipreRebosando);
        int yellow = getResources().getColor(R.color.orogandonosPrincipes);
        int orange = getResources().getColor(R.color.sexcelenciaLevita);
        int violet = getResources().getColor(R.color.cposeernosImpedisteis);
        int brown = getResources().getColor(R.color.gtodasJerusalem);

        // Every case writes one color to the database. When setMark returns true, the row fades
        // from white to that color and a confirmation is shown. When it returns false, the row
        // fades from a color back to white and nothing is shown.
        switch (v.getId()) {

            //gray color was selected,
            case R.id.gray:
                //if the update method returns true,
                if (bibleDb.setMark(verseId, gray)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, gray, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                // Reached only when setMark returns false. The break inside the if skips this
                // line on success.
                appHelper.animateBackground(context, vv, gray, colorWhite, 300, 0);
                break;
            //blue color was selected,
            case R.id.blue:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, blue)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, blue, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                // Same shape as the gray case: the fade back from blue to white runs only when
                // setMark returns false.
                appHelper.animateBackground(context, vv, blue, colorWhite, 300, 0);
                break;
            //green color was selected,
            case R.id.green:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, green)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, green, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, green, colorWhite, 300, 0);
                break;
            //sky blue color was selected,
            case R.id.skyblue:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, skyBlue)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, skyBlue, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, skyBlue, colorWhite, 300, 0);
                break;

            //marine blue color was selected,
            case R.id.marineblue:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, marineBlue)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, marineBlue, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, marineBlue, colorWhite, 300, 0);
                break;
            //pink color was selected,
            case R.id.pink:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, pink)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, pink, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, pink, colorWhite, 300, 0);
                break;
            //yellow color was selected,
            case R.id.yellow:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, yellow)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, yellow, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, yellow, colorWhite, 300, 0);
                break;
            //orange color was selected,
            case R.id.orange:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, orange)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, orange, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, orange, colorWhite, 300, 0);
                break;
            //violet color was selected,
            case R.id.violet:

                //if the update method returns true,
                if (bibleDb.setMark(verseId, violet)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, violet, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, violet, colorWhite, 300, 0);
                break;
            //brown color was selected,
            case R.id.brown:
                // The brown case keeps the same success and failure paths as the others.
                if (bibleDb.setMark(verseId, brown)) {
                    //update the verse view background
                    appHelper.animateBackground(context, vv, colorWhite, brown, 300, 0);
                    //show a confirmation message
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    break;
                }
                appHelper.animateBackground(context, vv, brown, colorWhite, 300, 0);
                break;
        }

        // Runs for every id, including ones no case matched, and the list is reloaded either way.
        v.setSelected(true);
        // Same arguments as the call in onCreate (id 112, this activity), so the rows are rebuilt
        // from the stored marks rather than only from the animation.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);

        // bottomSheet is created only in showColorPicker, so it stays null until the picker has
        // been opened once.
        if (bottomSheet != null) {
            // Because this dismiss comes after the reload, the sheet closes even when setMark
            // failed or no case matched the id.
            bottomSheet.dismiss();
        }

    }

    @Override
    public void onBackPressed() {

        // Sets the slide-in-left and slide-out-right animations for leaving this screen, then lets
        // the superclass handle the back action.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();

    }

    /**
     * All verse data comes from the long-pressed row's TextViews, not from the cursor. These views
     * must already hold the values getView wrote.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Info on the currently selected list item, as the context menu is
        // built on demand
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position counts the header row at 0, so the first verse is 1. This value is what
        // showColorPicker stores for ndemandaEntonces to look the row up again.
        int mPosition = info.position;
        // The cast to RelativeLayout requires the row layout's root to be a RelativeLayout. The
        // header TextView is added as not selectable, so it does not reach this point.
        RelativeLayout selectedView = (RelativeLayout) info.targetView;
        TextView idView = selectedView.findViewById(R.id.ver_id);
        TextView numView = selectedView.findViewById(R.id.ver_num);
        TextView textView = selectedView.findViewById(R.id.ver_texto);
        TextView chapView = selectedView.findViewById(R.id.ver_chap);
        TextView bookView = selectedView.findViewById(R.id.ver_book);
        TextView markView = selectedView.findViewById(R.id.ver_mark);

        // All six values are display strings taken from the row. ver_id holds the database id as
        // text, and the database calls and the note action use it as is.
        String verseId = String.valueOf(idView.getText());
        String verseNum = String.valueOf(numView.getText());
        String chapNum = String.valueOf(chapView.getText());
        String verseText = String.valueOf(textView.getText());
        String bookName = String.valueOf(bookView.getText());
        // getView changes only the row background and never rewrites ver_mark, so this is the raw
        // stored mark, such as "0", "1" or a color int as text.
        String verseMark = String.valueOf(markView.getText());

        // chapView already ends in ":" (added in getView), so a chapter of 3 with verse 16 reads
        // "Name 3:16". bookName is the display name, not the numeric id.
        String verseShare = "✝ " + bookName + " " + chapNum + verseNum + "\n\n\"" + verseText + "\"" + "\n\n" + getResources().getString(R.string.app_name) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager myClipboard;
                // If the system returns no clipboard service, both the copy and the confirmation
                // are skipped, but the item still returns true as handled.
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    myClipboard.setText(verseShare);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.share:
                // Builds an implicit plain-text send with the share_text string as subject. The
                // chooser lets the user pick any app that accepts it.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, verseShare);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                // The WhatsApp item is hidden in onCreateContextMenu when the app is absent, so
                // this targeted intent is only offered when a receiver exists.
                whatsApp.setPackage("com.whatsapp");
                whatsApp.putExtra(Intent.EXTRA_TEXT, verseShare);
                whatsApp.setType("text/plain");
                startActivity(whatsApp);
                return true;
            case R.id.fav:
                // toggle the favorite state of the verse
                if (bibleDb.toggleFavorite(verseId)) {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                //get the background color of the view
                int bgColor = ((ColorDrawable) selectedView.getBackground()).getColor();
                // A mark of "0" means unmarked, so the picker opens. Any other value removes the
                // mark.
                if (verseMark.equals("0")) {
                    showColorPicker(verseId, mPosition);
                } else {
                    // Stores 0, the unmarked value that getView maps to white. The fade starts
                    // from whatever color the row shows now.
                    bibleDb.setMark(verseId, 0);
                    appHelper.animateBackground(context, selectedView, bgColor, colorWhite, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // Also runs right after the picker opens, before any color has been chosen.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                return true;
            case R.id.note:
                // verseId must be numeric text here, or parseInt throws.
                notePresenter.show(Integer.parseInt(verseId));
                return true;
            default:
                // Items this switch does not name, such as the hidden listen item, fall through to
                // the superclass and its result.
                return super.onContextItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set first, because the findViewById calls below and the
        // overlay added to android.R.id.content depend on it.
        setContentView(R.layout.libraran_corah);

        context = this;
        activity = this;

        appHelper.setupWindow(this, getWindow());

        //get a reference to the action bar and initialize it
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // A custom title view replaces the default title. toolbarTitle is assigned only inside
            // this block.
            View view = LayoutInflater.from(this).inflate(R.layout.hesbon_celestial, null);
            toolbarTitle = view.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.trackScreen(this, "Favorites");
        }

        // Dereferences toolbarTitle without a check, so this relies on the action bar branch above
        // having run.
        toolbarTitle.setText(getResources().getString(R.string.favorites));

        //init shared preferences var and get currently stored getters
        preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        // Read once here and passed to formatText for every row that getView binds.
        bibleVersion = appHelper.getBibleVersion(context);

        //get font size
        fontSize = preferences.getInt("fontSize", 0);

        // Results arrive in onLoadFinished, which uses cursorAdapter and loadingLayout; both are
        // created further down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        colorWhite = getResources().getColor(R.color.colorWhite);
        colorMark = getResources().getColor(R.color.colorMark);

        bibleDb = new BibleDatabase(this);
        // Opened once here and closed in onDestroy; the adapter's getView and the row handlers
        // call it throughout.
        bibleDb.open();

        //get a reference to the versesList view
        versesList = findViewById(R.id.versiculosList);
        //initialize and show the processing message
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // This progress bar is both the list's empty view and the child of loadingLayout, so it
        // stays hidden once loadingLayout is made invisible.
        versesList.setEmptyView(progressBar);
        // The spinner is fixed at 100 by 100 pixels and centered in the overlay, whatever the
        // screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        ViewGroup view = findViewById(android.R.id.content);
        // The overlay covers the whole content area until onLoadFinished gets the first result.
        view.addView(loadingLayout);

        TextView listHeader = new TextView(this);
        listHeader.setText(getResources().getString(R.string.favorites));
        listHeader.setTextSize(34);
        listHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
        // dpToPx turns 15 dp into pixels for the start, top and bottom padding. The end padding
        // stays 0.
        listHeader.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        listHeader.setGravity(Gravity.START);
        // A newly built TextView has no layout params, so in practice the else branch creates
        // them.
        AbsListView.LayoutParams param = (AbsListView.LayoutParams) listHeader.getLayoutParams();

        if (param != null) {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        listHeader.setLayoutParams(param);

        // Not selectable, so it ignores taps and context menus. Because it takes position 0, the
        // positions the list reports for verses start at 1.
        versesList.addHeaderView(listHeader, null, false);

        //init cursor adapter with null cursor and no flags
        cursorAdapter = new VerseAdapter(this, R.layout.sombra_observaba, null, projection, viewIds, 0) {
            // super.getView binds the cursor columns through projection and viewIds first, so
            // every view read below holds the raw database text for this position.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);

                // These fields are overwritten on every getView call, so they only describe the
                // row bound most recently.
                verseIdView = row.findViewById(R.id.ver_id);
                verseText = row.findViewById(R.id.ver_texto);
                verseNumView = row.findViewById(R.id.ver_num);
                verseMark = row.findViewById(R.id.ver_mark);
                chapterView = row.findViewById(R.id.ver_chap);
                bookNameView = row.findViewById(R.id.ver_book);
                bookIdView = row.findViewById(R.id.book_id);
                ImageView menuIcon = row.findViewById(R.id.ver_menu);

                // At this point ver_book still holds the numeric book id from "libro". A
                // non-numeric value makes parseInt throw.
                int bookID = Integer.parseInt(bookNameView.getText().toString());
                // getBookName turns the numeric id into a name, and formatText then adjusts that
                // name for the chosen Bible version.
                String bookName = bibleDb.getBookName(bookID);
                String verseChapter = chapterView.getText().toString();
                String verseBook = appHelper.formatText(bookName, bibleVersion);
                String verseTextString = appHelper.formatText(verseText.getText().toString(), bibleVersion);
                String verseMarked = String.valueOf(verseMark.getText());

                // Copies the id into book_id before ver_book is overwritten with the name.
                // Reversing these two steps would lose the id that the row click needs.
                bookIdView.setText(bookNameView.getText().toString());
                // The verse text is parsed as HTML, so markup stored with the text is rendered
                // rather than shown literally.
                verseText.setText(Html.fromHtml(verseTextString));
                bookNameView.setText(verseBook);
                // Appends ":" for display, which is why the click handler has to extract the
                // number before parsing.
                chapterView.setText(verseChapter + ":");
                // A stored mark of 0 shows white, and 1 shows colorMark. Any other value is used
                // directly as the background color, since ndemandaEntonces stores resolved color
                // ints.
                int markInt = Integer.parseInt(verseMarked);
                markInt = (markInt == 1) ? colorMark : markInt;
                int markColor = verseMarked.equals("0") ? colorWhite : markInt;
                row.setBackgroundColor(markColor);

                // getTextSize returns pixels, and dividing by scaledDensity gives sp. For example,
                // 48 px at a scaled density of 3 is 16 sp.
                textSizeVerse = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                textSizeBook = bookNameView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // A value of 0 (the default) keeps the layout's sizes. Otherwise labels are drawn
                // 2 larger than the verse text, so fontSize 16 gives 18 for the book, chapter and
                // number.
                if (fontSize > 0) {
                    bookNameView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // A new listener is set each time a row is bound. It reads the clicked row's own
                // views, so a recycled row acts on the data it currently shows.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        TextView versenumView = v.findViewById(R.id.ver_num);
                        TextView versebookView = v.findViewById(R.id.ver_book);
                        TextView versechapterView = v.findViewById(R.id.ver_chap);
                        TextView versebookidView = v.findViewById(R.id.book_id);

                        // This is the formatted book name that getView wrote, and it is passed to
                        // openVerse as the title.
                        String bookNameTitle = versebookView.getText().toString();
                        // Strips the ":" that getView appended to the chapter text.
                        int chapNum = Integer.parseInt(appHelper.extractNumber(versechapterView.getText().toString()));
                        int bookId = Integer.parseInt(versebookidView.getText().toString());
                        int verNum = Integer.parseInt(versenumView.getText().toString());
                        // Despite the variable's name, this is the book's chapter count. It goes
                        // into the same openVerse slot that ChapterPicker fills with chapterCount.
                        int totalVerses = bibleDb.getChapterCount(bookId);

                        appHelper.openVerse(context, bookNameTitle, chapNum, bookId, verNum, totalVerses, 0);

                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The list is registered for context menus below, so this opens the menu
                        // that onCreateContextMenu builds.
                        openContextMenu(v);

                    }
                });

                return row;
            }
        };
        // The adapter starts with a null cursor and shows rows only once onLoadFinished swaps in
        // data; until then the progress bar acts as the empty view.
        versesList.setAdapter(cursorAdapter);
        //register the context menu
        registerForContextMenu(versesList);
        //listener for clicks on list items
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aview, View view, int position, long id) {

                // Marks the tapped row as selected, then reloads loader 112 so every row is
                // rebuilt from the database.
                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, ConsejoMujer.this);

            }
        });

    }

    /**
     * Titles are chosen for the long-pressed row. Listen is always hidden on this screen.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.achaico_acaya, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Same cast as in onContextItemSelected, so the row layout's root must be a RelativeLayout
        // here too.
        RelativeLayout selectedView = (RelativeLayout) info.targetView;

        TextView verseIdView = selectedView.findViewById(R.id.ver_id);
        // The database id as text, read from the long-pressed row; isFavorite below checks it to
        // choose the favorite title.
        String verseId = String.valueOf(verseIdView.getText());

        //remove listen button from menu
        listen.setVisible(false);

        //remove the whatsapp button if the app is not present in the device.
        if (appHelper.isWhatsAppInstalled(context)) {
            // The WhatsApp item is set visible or hidden each time the menu is built, so
            // installing or removing the app takes effect on the next long press.
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // The title changes only for favorites. Otherwise the menu resource's default title is
        // kept.
        if (bibleDb.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // Needs a ColorDrawable background, which getView sets on every bound row through
        // setBackgroundColor.
        int bgColor = ((ColorDrawable) selectedView.getBackground()).getColor();

        // Chooses between mark and unmark from the row's current background, not from the
        // database. A row whose color equals colorWhite counts as unmarked.
        mark.setTitle((bgColor == colorWhite) ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        // Closes the database that onCreate opened, then lets the superclass finish tearing down.
        bibleDb.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it finishes the activity. Every item, home included,
        // still returns the superclass result.
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences.Editor prefEditor = preferences.edit();
        // Overwrites "ExtraData" every time this screen resumes.
        prefEditor.putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * id and args are ignored, so every id gets the same query over Fav.CONTENT_URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // With a null projection, selection and sort order, the query asks for all columns in the
        // provider's default order. The adapter then finds the projection columns by name in that
        // cursor.
        Uri favUri = Fav.CONTENT_URI;

        return new CursorLoader(this, favUri, null, null, null, null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the overlay even when no rows come back, so an empty list shows only the message
        // below.
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor hands back the old cursor without closing it. The loader owns and closes the
        // cursors it delivers.
        cursorAdapter.swapCursor(data);

        // Assumes data is never null here. A zero count still swaps the empty cursor in, so old
        // rows are cleared.
        if (data.getCount() == 0) {
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }
    }

    /**
     * Saves the verse id and position under the keys ndemandaEntonces reads. These must be written
     * before the sheet can deliver a click.
     */
    public void showColorPicker(String verseId, int position) {

        // apply writes to disk in the background but updates the in-memory values at once, so a
        // later read in ndemandaEntonces sees the new id and position.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        // A new view and a new dialog are built every time, replacing the bottomSheet reference
        // that ndemandaEntonces dismisses.
        View colorPickerView = getLayoutInflater().inflate(R.layout.truhanerias_violencia, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(colorPickerView);
        bottomSheet.show();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the rows stop reading from it.
        cursorAdapter.swapCursor(null);
    }

}
