/*
 * Shows the user's saved notes as a list of verses, loaded by a cursor loader from the notes
 * content URI, and lets the user open, share, copy, favorite, annotate or color-mark each verse.
 * onCreate starts loader 112 and builds a header, a loading overlay and an adapter whose getView
 * rewrites each bound row: book name, chapter label, background, italics and font size.
 * onLoadFinished swaps the new cursor in and hides the overlay. Each change made from the context
 * menu or the color sheet is written to the open database and then restarts loader 112, so the
 * list rebinds from fresh rows. Picking a color takes two calls that share state through
 * preferences: showColorPicker stores the verse id and list position, and ndemandaEntonces reads
 * them back when a color is tapped.
 */
package biblia.reina.valera.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Activity that serves as the loader callbacks for its own loader 112; the database handle opened
 * in onCreate stays open until onDestroy.
 */
public class JusticiaPotestad extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The nine cursor column names line up index by index with viewIds and are handed to the
     * adapter together, so adding a column means adding a view id at the same index.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };

    /**
     * Row view ids in the same order as projection; each column's value is bound into the view at
     * the matching index.
     */
    int[] viewIds = new int[]{
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date,
    };

    /**
     * Shared helper instance used for window setup, text formatting, snackbars, animations and
     * opening verses.
     */
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Shared tracker; onCreate still checks it for null before use.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private SharedPreferences prefs;
    public Context appContext;
    private String bibleVersion;
    float verseTextSize, bookTextSize;
    /**
     * Saved font size in sp, read from the "fontSize" preference; 0, the default when unset, keeps
     * the sizes from the row layout.
     */
    int fontSize;
    private ListView notesList;
    /**
     * Reassigned on every getView call, so they only hold the views of the row bound last; the
     * click and context menu handlers look up views in their own row instead.
     */
    private TextView verseTextView, bookView, chapterView, verseNumView, bisView, markView;
    private TextView bookIdView, verseIdView, toolbarTitle;
    private VerseAdapter notesAdapter;
    private BibleDatabase notesDb;
    /**
     * whiteColor is both the background of unmarked rows and the value onCreateContextMenu
     * compares against to choose the mark or unmark title.
     */
    int whiteColor, markColor;

    /**
     * Full-screen overlay holding a spinner that covers the list until the first cursor arrives.
     */
    private RelativeLayout loadingLayout;
    /**
     * Kept as a field so ndemandaEntonces can dismiss the sheet that showColorPicker opened.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Built with this activity; the note action shows it for a verse id.
     */
    private NotesDialog noteDialog = new NotesDialog(this);
    private AppCompatActivity loaderOwner;

    /**
     * Ignores id and args; with null projection, selection and sort order, the loader queries
     * every column of every row behind the notes URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri notas = PusieronApariencia.NOTES_URI;
        return new CursorLoader(this, notas, null, null,
                null, null );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those calls return null.
        super.onCreate(savedInstanceState);
        setContentView(biblia.reina.valera.audio.R.layout.senor_antiguos);

        appContext = this;
        // Owner used when restarting the loader
        loaderOwner = JusticiaPotestad.this;

        // Lets the helper configure this activity's window before the views are built.
        appHelper.setupWindow(this, getWindow());

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            // Custom title view for the action bar
            View v = LayoutInflater.from(this).inflate(biblia.reina.valera.audio.R.layout.hesbon_celestial, null);

            // Title text view inside the custom action bar view; it is filled with the notes
            // string further down.
            toolbarTitle = v.findViewById(R.id.toolbar_title);

            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }

        // Reports this screen to the tracker under the name "Notes".
        if (tracker != null) {
            //Si tracker es diferente de nulo mandar un mensaje a este método
            tracker.trackScreen(this, "Notes");
        }

        toolbarTitle.setText(getResources().getString(biblia.reina.valera.audio.R.string.notes));

        // Preferences are loaded here because the font size, the color picker handoff and onResume
        // all read or write them.
        prefs = appHelper.getPreferences(appContext);
        //Obtiene la versión de la biblia
        bibleVersion = appHelper.getBibleVersion(appContext);

        //Tamaño de letra guardado
        fontSize = prefs.getInt("fontSize", 0);

        /*
         * Always create loader
         *
         * Siempre crear el loader
         * */
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // Colors are resolved once here because getView and the mark handlers compare and paint
        // with them on every row.
        whiteColor = getResources().getColor(biblia.reina.valera.audio.R.color.colorWhite);
        markColor = getResources().getColor(biblia.reina.valera.audio.R.color.colorMark);

        // Opened before the adapter exists because getView calls getBookName and row clicks call
        // getChapterCount on this database.
        notesDb = new BibleDatabase(this);
        notesDb.open();

        notesList = findViewById(biblia.reina.valera.audio.R.id.versiculosList);

        // Overlay with a white background, so the list stays hidden until onLoadFinished makes the
        // overlay invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(biblia.reina.valera.audio.R.color.colorWhite));

        // Indeterminate large spinner, set as the list's empty view and also centered inside the
        // overlay.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        notesList.setEmptyView(progressBar);

        // The spinner is 100 by 100 pixels and centered inside the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);

        // The overlay goes into the content root after the activity layout, so it draws on top of
        // the list.
        ViewGroup rootLayout = findViewById(android.R.id.content);
        rootLayout.addView(loadingLayout);

        // Large header title shown as the first list row, with 15dp of padding at the start, top
        // and bottom.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(biblia.reina.valera.audio.R.string.notes));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(biblia.reina.valera.audio.R.color.colorPrimary));
        headerView.setPadding(appHelper.dpToPx(appContext, 15), appHelper.dpToPx(appContext, 15), 0, appHelper.dpToPx(appContext, 15));
        headerView.setGravity(Gravity.START);

        // A freshly built TextView usually has no layout params yet, so the else branch creates
        // them; a ListView header needs AbsListView params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params != null) {
            params.width = ListView.LayoutParams.MATCH_PARENT;
            params.height = ListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT,
                    ListView.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(params);
        // Passing false makes the header unselectable; it still takes list position 0, so note
        // rows start at position 1.
        notesList.addHeaderView(headerView, null, false);

        // Initialize the notes adapter
        notesAdapter = new VerseAdapter(this, biblia.reina.valera.audio.R.layout.ciudad_hubieron,
                null, projection, viewIds, 0) {
            // Lets the parent adapter bind the cursor columns into the row first, then rewrites
            // the raw values into display form.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // After this call ver_book holds the numeric book column, ver_chap holds the
                // chapter number and ver_mark holds the stored mark value.
                View view = super.getView(position, convertView, parent); //position= posición del item de la lista
                //Captura Texto del versiculo
                verseIdView = view.findViewById(R.id.ver_id);
                verseTextView = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView overflowMenu;
                overflowMenu = view.findViewById(R.id.ver_menu);
                bisView = view.findViewById(R.id.ver_bis);

                // The book number must be read and copied to the book_id view before ver_book is
                // overwritten with the name; the row click handler parses that id back from
                // book_id.
                int bookId = Integer.parseInt(bookView.getText().toString());
                // Looks up the book name for the number, and the helper formats it for the current
                // Bible version.
                String bookName = notesDb.getBookName(bookId);
                String chapterCode =
                        chapterView.getText().toString();

                String bookFullName =
                        appHelper.formatText(bookName, bibleVersion);
                String verseText =
                        appHelper.formatText(verseTextView.getText().toString(), bibleVersion);
                String bis = String.valueOf(bisView.getText());
                String mark = String.valueOf(markView.getText());

                bookIdView.setText(bookView.getText().toString());
                // Verse text is run through the helper formatter and then rendered as HTML, so
                // markup in the stored text displays as styled text.
                verseTextView.setText(Html.fromHtml(verseText));
                bookView.setText((bookFullName));
                // A chapter of 3 becomes the label "3:", which the share text later joins to the
                // verse number, as in "3:16".
                chapterView.setText((chapterCode + ":"));

                // A mark of 1 uses the default mark color
                int markValue = Integer.parseInt(mark);
                // Mark values: "0" gives a white row, 1 gives the default mark color, and any
                // other value is used directly as a color int, as stored by setMark in
                // ndemandaEntonces.
                int markBackground = markValue == 1 ? markColor : markValue;
                //Blanquera el marcador del versiculo
                view.setBackgroundColor(mark.equals("0") ? whiteColor : markBackground);

                // Rows flagged with bis "1" show italic text; the else branch resets recycled rows
                // to normal.
                if (bis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                verseTextSize = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // With fontSize 16, the book, chapter and verse number views get 18sp and the
                // verse text 16sp; at 0 the layout sizes stay.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                // Reads its data from the clicked row's own views, because the activity fields may
                // point at another row by then.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*Obteniendo los datos del versiculo desde la vista*/
                        TextView verseNumView = v.findViewById(R.id.ver_num);
                        TextView verseBookView = v.findViewById(R.id.ver_book);
                        TextView verseChapterView = v.findViewById(R.id.ver_chap);
                        TextView verseBookIdView = v.findViewById(R.id.book_id);
                        /*Salvando los datos en variables locales*/
                        String bookName = verseBookView.getText().toString();
                        // The chapter label ends in ":", so the number has to be extracted before
                        // parseInt can read it.
                        int bookChapter =
                                Integer.parseInt(appHelper.extractNumber(verseChapterView.getText().toString()));

                        int bookId = Integer.parseInt(verseBookIdView.getText().toString());
                        int verseNum = Integer.parseInt(verseNumView.getText().toString());

                        // Opens the verse with the book's chapter count from the database; the
                        // last argument is passed as 0.
                        appHelper.openVerse(
                                appContext, bookName, bookChapter,
                                bookId, verseNum,
                                notesDb.getChapterCount(bookId), 0);
                    }
                });

                // The overflow icon opens the context menu registered for the list, which builds
                // the menu for this row.
                overflowMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                return view;
            }
        };

        // Bind the ListView to the adapter
        notesList.setAdapter(notesAdapter);
        // Long-pressing a row, or tapping its overflow icon, leads to onCreateContextMenu below.
        registerForContextMenu(notesList);

        // Tapping a row marks it selected and restarts loader 112, which reloads and rebinds the
        // list.
        notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                LoaderManager.getInstance(loaderOwner)
                        .restartLoader(112, null, JusticiaPotestad.this);
            }
        });
    }

    /**
     * Builds the verse menu and adjusts it for the pressed row: the audio item is hidden, the send
     * item depends on an installed app, and the favorite and mark titles follow the row's current
     * state.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(biblia.reina.valera.audio.R.menu.achaico_acaya, menu);

        MenuItem itemFav = menu.findItem(R.id.fav);
        MenuItem itemMark = menu.findItem(R.id.mark);
        MenuItem itemWhats = menu.findItem(R.id.whats);
        MenuItem verseAudio = menu.findItem(R.id.listen);

        // targetView is the row root, so the row layout's root must stay a RelativeLayout for this
        // cast.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseHolder  = (RelativeLayout) info.targetView;
        TextView verseIdView = verseHolder.findViewById(biblia.reina.valera.audio.R.id.ver_id);
        // The verse id bound into the row is the key for the favorite lookup.
        String verseId = String.valueOf(verseIdView.getText());

        // The listen item is always hidden on this screen.
        verseAudio.setVisible(false);

        // The direct send item only shows when the helper finds its target app installed.
        if (appHelper.isWhatsAppInstalled(appContext)) {
            itemWhats.setVisible(true);
        } else {
            itemWhats.setVisible(false);
        }

        // For a verse that is already a favorite, the favorite item is retitled as a remove
        // action.
        if (notesDb.isFavorite(verseId)) {
            itemFav.setTitle(getResources().getText(biblia.reina.valera.audio.R.string.fav_del));
        }

        // getView painted the background with setBackgroundColor, so it is a ColorDrawable whose
        // color can be compared to whiteColor.
        int viewColor = ((ColorDrawable)verseHolder.getBackground()).getColor();
        if (viewColor == whiteColor)  {
            /*En el caso de que este pintado con blanco*/
            itemMark.setTitle(getResources().getText(biblia.reina.valera.audio.R.string.mark));/*Marcador*/
        } else {
            itemMark.setTitle(getResources().getText(biblia.reina.valera.audio.R.string.mark_del)); /*Borrar marcador*/
        }
    }

    /**
     * Handles the chosen menu action for the row that opened the menu; actions that change data
     * restart loader 112 so the rows rebind.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //ver_holder position es la posición del ítem en el listView
        int position = info.position;

        // All values below come from the row views, so the book is the display name and the
        // chapter is the "3:" label built in getView.
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView verseIdView = verseHolder.findViewById(R.id.ver_id),
                verseNum = verseHolder.findViewById(R.id.ver_num),
                verseTextView = verseHolder.findViewById(R.id.ver_texto),
                verseChap = verseHolder.findViewById(R.id.ver_chap),
                verseBook = verseHolder.findViewById(R.id.ver_book),
                verseMark  = verseHolder.findViewById(R.id.ver_mark);

        String verseId = String.valueOf(verseIdView.getText());
        String verseNumber = String.valueOf(verseNum.getText());
        String verseChapter = String.valueOf(verseChap.getText());
        String versesText = String.valueOf(verseTextView.getText());
        String verseBookName = String.valueOf(verseBook.getText());
        String verseMarked = String.valueOf(verseMark.getText());

        // Share text: a cross sign, then for example "Book 3:16", the quoted verse, the app name,
        // and a store listing link built from this package name.
        String text=
                "\u271d "
                + verseBookName + " "
                + verseChapter + verseNumber
                + "\n\n\""
                + versesText + "\""
                +"\n\n"
                + getResources().getString(R.string.app_name)
                + "\n\n"
                + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.share:

                // Sends the share text as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent,
                        getResources().getString(R.string.share)));

                return true;
            // Opens the note dialog for this verse; the id text must parse as an int.
            case R.id.note:
                noteDialog.show(
                        Integer.parseInt(
                                verseId));

                return true;

            case R.id.whats:

                // Sends the same text directly to a single fixed package, with no chooser.
                Intent waIntent = new Intent();

                waIntent.setAction(Intent.ACTION_SEND);
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, text);
                waIntent.setType("text/plain");
                startActivity(waIntent);

                return true;

            case R.id.copy:
                // Uses the older android.text ClipboardManager; the success snackbar only shows
                // when the service is not null.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    //el clipboard es diferente a nulo
                    clipboard.setText(text);
                    /*Mostrar el mensaje*/
                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.copy_ok)),
                            "SHORT");

                }

                return true;

            case R.id.fav: /*En el caso de querer colocar favoritos al versiculo*/

                // The toggle returns true when the verse is now a favorite and false when it was
                // removed, which picks the snackbar message.
                if (notesDb.toggleFavorite(verseId) ) {
                    /*Mostrar el primer mensaje (adicionar)*/
                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.fav_ok)),
                            "SHORT");

                } else {
                    /*Mostrar el segundo mensaje (extraido)*/
                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.fav_ok_del)),
                            "SHORT");
                    
                }

                //Reconstruir el CursorLoader
                LoaderManager.getInstance(loaderOwner)
                        .restartLoader(112, null, this);

                return true;
            //Marcando el versículo con un color de fondo
            case R.id.mark:
                /*Salvando el color actual del versiculo*/
                int colorVal =
                ((ColorDrawable) verseHolder.getBackground()).getColor();

                /*Elección de color del versiculo en el caso de que sea represente con el color blanco (No seleccionado)*/
                if (verseMarked.equals("0")) {

                    // An unmarked verse ("0" from the cursor) opens the color sheet; the mark is
                    // written later by ndemandaEntonces.
                    showColorPicker(verseId, position);


                } else {/*En el caso de que se halla seleccionado con un color el versiculo*/

                    /*salvando el valor de marcador como cero.*/
                    notesDb.setMark(verseId, 0);
                    // Fades the row from its current color to white over 300 ms after clearing the
                    // stored mark.
                    appHelper.animateBackground(appContext, verseHolder, colorVal, whiteColor, 300, 0);

                    appHelper.showSnackbar(appContext,
                            findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok_del)),
                            "SHORT");
                    
                }

                //Reconstruir el CursorLoader
                LoaderManager.getInstance(loaderOwner)
                        .restartLoader(112, null, this);

                // Unlike the data-changing actions above, share, note, send and copy return
                // without reloading the list.
                return true;

            default:
                // Menu ids this switch does not handle go to the parent class.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Stores the verse id and list position in preferences, then shows a bottom sheet of color
     * buttons that end up in ndemandaEntonces.
     */
    public void showColorPicker(String verseId, int position) {
        View view;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        // The sheet layout is inflated fresh on each call, and the new dialog replaces the stored
        // bottomSheet.
        view = getLayoutInflater().inflate(biblia.reina.valera.audio.R.layout.truhanerias_violencia, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Click handler for a color button in the sheet; the tapped view's id picks the color, and the
     * target verse comes from the values showColorPicker stored.
     */
    public void ndemandaEntonces(View v){
        // With no stored values, the defaults are verse id "1" and position 0.
        String verseId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);
        // The stored position comes from the context menu and counts the header row, so it matches
        // list positions, not adapter positions.
        View view = appHelper.getViewByPosition(position, notesList);

        //Definición de colores
        int colorGray = getResources().getColor(biblia.reina.valera.audio.R.color.tsacrificabaMuerte);
        int colorBlue = getResources().getColor(biblia.reina.valera.audio.R.color.bespaldasLevitas);
        int colorGreen = getResources().getColor(biblia.reina.valera.audio.R.color.hquedadoCristo);
        int colorSkyBlue = getResources().getColor(biblia.reina.valera.audio.R.color.wmaldicionEntonces);
        int colorMarineBlue = getResources().getColor(biblia.reina.valera.audio.R.color.lflorecianVerdadero);
        int colorPink = getResources().getColor(biblia.reina.valera.audio.R.color.gchipreRebosando);
        int colorYellow = getResources().getColor(biblia.reina.valera.audio.R.color.orogandonosPrincipes);
        int colorOrange = getResources().getColor(biblia.reina.valera.audio.R.color.sexcelenciaLevita);
        int colorViolet = getResources().getColor(biblia.reina.valera.audio.R.color.cposeernosImpedisteis);
        int colorBrown = getResources().getColor(biblia.reina.valera.audio.R.color.gtodasJerusalem);

        // Each case works the same way: if setMark succeeds, the row fades from white to the color
        // and a snackbar confirms; if it fails, the row fades from that color back to white.
        switch (v.getId()) {
            case R.id.gray:
                if (notesDb.setMark(verseId, colorGray)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor, colorGray,
                            300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorGray,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (notesDb.setMark(verseId, colorBlue)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor, colorBlue,
                            300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorBlue,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                if (notesDb.setMark(verseId, colorGreen)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor, colorGreen,
                            300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorGreen,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (notesDb.setMark(verseId, colorSkyBlue)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor,
                            colorSkyBlue, 300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorSkyBlue,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (notesDb.setMark(verseId, colorMarineBlue)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor,
                            colorMarineBlue, 300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorMarineBlue,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (notesDb.setMark(verseId, colorPink)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor,
                            colorPink, 300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorPink,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (notesDb.setMark(verseId, colorYellow)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor,
                            colorYellow, 300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");

                } else {
                    appHelper.animateBackground(
                            appContext, view, colorYellow,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (notesDb.setMark(verseId, colorOrange)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor,
                            colorOrange, 300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorOrange,
                            whiteColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (notesDb.setMark(verseId, colorViolet)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor, colorViolet,
                            300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorViolet, whiteColor,
                            300, 0);
                }
                break;
            case R.id.brown:
                if (notesDb.setMark(verseId, colorBrown)){
                    appHelper.animateBackground(
                            appContext, view, whiteColor, colorBrown,
                            300, 0);

                    appHelper.showSnackbar(
                            appContext, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.mark_ok)),
                            "SHORT");
                    
                } else {
                    appHelper.animateBackground(
                            appContext, view, colorBrown, whiteColor,
                            300, 0);
                }
                break;
        }

        // After any tap, the list reloads from loader 112 and the sheet closes.
        v.setSelected(true);
        //Reconstruir el CursorLoader
        LoaderManager.getInstance(loaderOwner)
                .restartLoader(112, null, this);

        // Null when no sheet has been shown yet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Sets the slide transition before the parent handles back.
     */
    @Override
    public void onBackPressed(){
        //Animación activity entrante
        overridePendingTransition(biblia.reina.valera.audio.R.anim.slide_in_left, biblia.reina.valera.audio.R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Obtener el id del item seleccionado para los menú opciones (cabecera)
        int menuItem = item.getItemId();

        // The up button finishes the activity; the item is still passed on to the parent
        // afterwards.
        switch (menuItem) {
            case android.R.id.home:
                this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears the "ExtraData" preference each time this screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs.edit()
                .putString("ExtraData", "")
                .apply();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Closes the notes database before the parent teardown; nothing here uses it after this point.
     */
    @Override
    public void onDestroy() {
        notesDb.close();
        super.onDestroy();
    }

    /**
     * Detaches the adapter from the old cursor so no rows are bound to data that is going away.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        //The old Cursor is released
        notesAdapter.swapCursor(null);
    }

    /**
     * Hides the overlay, then hands the new cursor to the adapter; each load after a restart
     * replaces the rows shown.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        //The newCursor is swaped with the old Cursor
        loadingLayout.setVisibility(View.INVISIBLE);

        notesAdapter.swapCursor(data);

        // With no saved notes the list stays empty and a long snackbar says so.
        if (data.getCount() == 0) {
            appHelper.showSnackbar(
                    appContext, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(biblia.reina.valera.audio.R.string.notes_empty)),
                    "LONG");
            
        }
    }
}
