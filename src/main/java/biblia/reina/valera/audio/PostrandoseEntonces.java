/*
 * Shows a list of verse rows loaded through a CursorLoader from PusieronApariencia.CONTENT_URI,
 * with a header, a loading overlay and a per-row context menu. The loader (id 112) hands its
 * cursor to a VerseAdapter that rewrites each row's raw column text into a book name, a colored
 * marker, a chapter label and a font size. Menu actions go through highlightStore (favorites,
 * marks, book names, chapter counts) and then restart the same loader so the list rebinds with the
 * changed data. Marking takes two steps that share state through SharedPreferences: showColorSheet
 * saves the verse id and list position and opens a bottom sheet, and ndemandaEntonces later reads
 * both back to store and animate the chosen color. highlightStore is opened in onCreate and closed
 * in onDestroy, so every store call must fall between them.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PostrandoseEntonces extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both helpers are shared INSTANCE objects; the activity only keeps references to them.
     */
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * Set to this in onCreate and used by helper calls and by the anonymous listeners, where plain
     * this would be the listener.
     */
    public Context context;
    /**
     * Also this; every restartLoader call goes through it so it hits the loader that onCreate
     * initialised.
     */
    private AppCompatActivity lifecycleOwner;

    /**
     * getView overwrites these on every bind, so they point at whichever row was bound last; the
     * click and menu handlers read views from their own row instead.
     */
    private TextView titleView, bookView, chapterView, verseNumView, verseTextView, bookIdView, markView, verseIdView;
    private ListView versesList;
    private SharedPreferences prefs;

    /**
     * Null until showColorSheet runs; ndemandaEntonces dismisses it only when it exists.
     */
    private BottomSheetDialog colorSheet;
    /**
     * grayColor is the unmarked row background used as the start or end of each mark animation;
     * markColor stands in for a stored mark of 1; fontSize 0 means layout sizes are kept.
     */
    private int grayColor, markColor, fontSize;
    /**
     * Recomputed on each bind as pixel size divided by scaledDensity, e.g. 42 px at 2.625 gives 16
     * sp.
     */
    private float verseTextScale, bookTextScale;
    private String versionName;
    private RelativeLayout loadingLayout;

    /**
     * Built at field initialisation with this activity; the note menu item shows it for the parsed
     * verse id.
     */
    private NotesDialog noteDialog = new NotesDialog(this);
    private VerseAdapter versesAdapter;

    /**
     * Must be opened before any adapter bind or menu action uses it and is closed in onDestroy.
     */
    private BibleDatabase highlightStore;

    /**
     * Paired by index with viewIds: _id to ver_id, texto to ver_texto, numero to ver_num, capitulo
     * to ver_chap, libro to ver_book, mark to ver_mark; reordering one array without the other
     * puts column values into the wrong views.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark"};

    /**
     * Target views for the projection columns, in the same order.
     */
    int[] viewIds = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark
    };

    /**
     * Applies the color picked in the bottom sheet to the verse saved by showColorSheet, so
     * showColorSheet must have run first for the right verse to change.
     */
    public void ndemandaEntonces(View view) {
        // Falls back to id "1" and position 0 when no choice has been saved yet.
        String verseId = prefs.getString("ver_id_color", "1");
        int verPosition = prefs.getInt("ver_position_color", 0);
        //Se hace un highlight en la vista ya que vamos a colocar una animacion de cambio de colores
        View holder = appHelper.getViewByPosition(verPosition, versesList);
        // Each local is a resolved ARGB int; the chosen one is what setMark stores, so a verse's
        // mark column holds a color value, with 0 meaning unmarked.
        int gray = getResources().getColor(R.color.tsacrificabaMuerte);
        int blue = getResources().getColor(R.color.bespaldasLevitas);
        int green = getResources().getColor(R.color.hquedadoCristo);
        int skyblue = getResources().getColor(R.color.wmaldicionEntonces);
        int marineblue = getResources().getColor(R.color.lflorecianVerdadero);
        int pink = getResources().getColor(R.color.gchipreRebosando);
        int yellow = getResources().getColor(R.color.orogandonosPrincipes);
        int orange = getResources().getColor(R.color.sexcelenciaLevita);
        int violet = getResources().getColor(R.color.cposeernosImpedisteis);
        int brown = getResources().getColor(R.color.gtodasJerusalem);

        // Every case has the same shape: store the color, then animate and confirm or revert. A
        // view id not listed changes nothing in the store but still reaches the selection, reload
        // and dismiss steps below.
        switch (view.getId()) {
            case R.id.gray:
                // When setMark returns true, the row fades from gray to the chosen color and
                // a confirmation is shown. When it returns false, the row is animated back toward
                // gray with no message.
                if (highlightStore.setMark(verseId,
                        gray)) {
                    // Uses grayColor as the start color rather than the row's current background.
                    appHelper.animateBackground(context, holder, grayColor, gray, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, gray, grayColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (highlightStore.setMark(verseId,
                        yellow)) {
                    appHelper.animateBackground(context, holder, grayColor, yellow, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, yellow, grayColor, 300, 0);
                }
                break;
            case R.id.green:
                if (highlightStore.setMark(verseId,
                        green)) {
                    appHelper.animateBackground(context, holder, grayColor, green, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, green, grayColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (highlightStore.setMark(verseId,
                        blue)) {
                    appHelper.animateBackground(context, holder, grayColor, blue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, blue, grayColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (highlightStore.setMark(verseId,
                        orange)) {
                    appHelper.animateBackground(context, holder, grayColor, orange, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, orange, grayColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (highlightStore.setMark(verseId,
                        pink)) {
                    appHelper.animateBackground(context, holder, grayColor, pink, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, pink, grayColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (highlightStore.setMark(verseId,
                        violet)) {
                    appHelper.animateBackground(context, holder, grayColor, violet, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, violet, grayColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (highlightStore.setMark(verseId,
                        marineblue)) {
                    appHelper.animateBackground(context, holder, grayColor, marineblue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, marineblue, grayColor, 300, 0);
                }
                break;
            case R.id.brown:
                if (highlightStore.setMark(verseId,
                        brown)) {
                    appHelper.animateBackground(context, holder, grayColor, brown, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, brown, grayColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (highlightStore.setMark(verseId,
                        skyblue)) {
                    appHelper.animateBackground(context, holder, grayColor, skyblue, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, holder, skyblue, grayColor, 300, 0);
                }
                break;
        }

        // The loader restart makes getView rebind every row, so the colored marker in front of the
        // book name reflects the new mark.
        view.setSelected(true);
        LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);

        //close the dialog
        if (colorSheet != null)
            colorSheet.dismiss();
    }


    @Override
    public void onBackPressed() {
        // slide transition
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // The transition is set before super so it applies to the closing of this activity.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the ListView position, which counts the header row at 0; it is stored for
        // getViewByPosition on the same list, so both sides use the same numbering.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // Casts assume each row's root is a RelativeLayout.
        RelativeLayout row = (RelativeLayout) info.targetView;
        TextView idView = row.findViewById(R.id.ver_id);
        TextView verView = row.findViewById(R.id.ver_num);
        TextView textView = row.findViewById(R.id.ver_texto);
        TextView chapView = row.findViewById(R.id.ver_chap);
        TextView bookView = row.findViewById(R.id.ver_book);
        TextView markView = row.findViewById(R.id.ver_mark);
        // Values are read back from the row's text views as they are displayed after getView, not
        // from the cursor.
        String verseId = String.valueOf(idView.getText());
        String verseNumber = String.valueOf(verView.getText());
        String verseText = String.valueOf(textView.getText());
        String chapterNumber = String.valueOf(chapView.getText());
        String verseBook = String.valueOf(bookView.getText());
        String verseMark = String.valueOf(markView.getText());
        // Builds the share text: the book name with the marker block swapped for another symbol,
        // the chapter view (already ending in ":") followed by the verse number, e.g. "Juan" + " "
        // + "3:" + "16" gives "Juan 3:16", then the quoted verse, the app name and a store link
        // built from the package name.
        String verseShare = verseBook.replace("\u2588", "\u271D") + " " + chapterNumber + verseNumber + "\n\n" + "\"" + verseText + "\"" + "\n\n" +
                getResources().getString(R.string.app_name) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
        switch (item.getItemId()) {
            case R.id.fav:
                // toggle favorite
                String message = highlightStore.toggleFavorite(verseId) ?
                        String.valueOf(getResources().getText(R.string.fav_ok)) : String.valueOf(getResources().getText(R.string.fav_ok_del));
                appHelper.showSnackbar(context, findViewById(android.R.id.content),
                        message, "SHORT");

                // Reload so the favorite state is current on the next bind.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                //Se obtiene la vista el color de fondo del item seleccionado
                ColorDrawable viewColor = (ColorDrawable) row.getBackground();
                int rowColor = viewColor.getColor();
                // A mark of "0" means unmarked, so the color sheet opens; any other value clears
                // the mark by storing 0.
                if (verseMark.equals("0")) {
                    showColorSheet(verseId, position);
                } else {
                    //Se remueve el background el marcador en la base de datos
                    highlightStore.setMark(verseId, 0);
                    //Luego se realiza una animacion de regreso al gris
                    appHelper.animateBackground(context, row, rowColor, grayColor, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");

                }
                //We reload the data
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // The id text comes from the _id column and is parsed to an int for the dialog.
                noteDialog.show(Integer.parseInt(verseId));
                return true;
            case R.id.share:
                // verse share via other
                Intent shareIntent = new Intent();
                // Generic send through a chooser, with a subject and the same text built for all
                // share paths.
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, verseShare);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent shareWhatsapp = new Intent();
                shareWhatsapp.setAction(Intent.ACTION_SEND);
                // Restricted to a single package; onCreateContextMenu shows this item only when
                // appHelper's install check passes.
                shareWhatsapp.setPackage("com.whatsapp");
                shareWhatsapp.putExtra(Intent.EXTRA_TEXT, verseShare);
                shareWhatsapp.setType("text/plain");
                startActivity(shareWhatsapp);
                return true;
            case R.id.copy:
                //copy verse text to the clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verseShare);
                    String copymessage = String.valueOf(getResources().getText(R.string.copy_ok));
                    appHelper.showSnackbar(context, findViewById(android.R.id.content),
                            copymessage, "SHORT");
                }
                return true;
            default:
                // Ids not handled here go to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context and lifecycleOwner are assigned first because every later listener and loader
        // call relies on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuego_tierra);
        context = this;
        lifecycleOwner = this;

        // Set up the window
        appHelper.setupWindow(this, getWindow());

// Action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // titleView is assigned only when an action bar exists, and the title is set on it
            // just below.
            View v = LayoutInflater.from(this).inflate(R.layout.hesbon_celestial, null);
            titleView = v.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }

// Track screen
        if (analytics != null) {
            // Reports this screen to analytics under the "Highlighted" label.
            analytics.trackScreen(this, "Highlighted");
        }

// Title
        titleView.setText(getResources().getString(R.string.highlighted));

//To access to shared preferences
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        // Selected version
        versionName = appHelper.getBibleVersion(context);

//Get the preferred font size
        fontSize = prefs.getInt("fontSize", 0);

// Start a loader to build the cursor
        LoaderManager.getInstance(PostrandoseEntonces.this).initLoader(112, null, PostrandoseEntonces.this);

// Gray color
        grayColor = getResources().getColor(R.color.colorDarkGray);
        // Color used when a verse's stored mark is exactly 1.
        markColor = getResources().getColor(R.color.colorMark);

// Database
        highlightStore = new BibleDatabase(this);
        // Opened before the adapter exists, since every bind calls getBookName.
        highlightStore.open();

// Listview de versiculos
        versesList = findViewById(R.id.versiculosList);

// Loading indicator
        //Creamos el layout para mostrar la barra de estado de la carga (loading) porque la lista estará vacia al inicio
        loadingLayout = new RelativeLayout(this);
        // White background so the overlay hides the empty list until data arrives.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressCircle = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        progressCircle.setLayoutParams(params);

        progressCircle.setIndeterminate(true);
        // The spinner also acts as the list's empty view, shown by the ListView while the adapter
        // has no rows.
        versesList.setEmptyView(progressCircle);

        // A fixed 100 by 100 pixel area centered in the overlay.
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(100, 100);
        statusParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressCircle, statusParams);

        //Agregamos el layout a la vista
        ViewGroup rootView = findViewById(android.R.id.content);
        // Added on top of the content root; onLoadFinished hides it by making it INVISIBLE.
        rootView.addView(loadingLayout);

// Listview header
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.highlighted));
        // Size 34 in sp.
        headerTextView.setTextSize(34);
        // 15 dp of padding on the start, top and bottom, converted to pixels by dpToPx.
        headerTextView.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0,
                appHelper.dpToPx(context, 15));
        headerTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerTextView.setGravity(Gravity.START);

// Set the dimensions for the TextView
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(layoutParams);

        // Add the header TextView to the ListView
        versesList.addHeaderView(headerTextView, null, false);

// Adapter
        versesAdapter = new VerseAdapter(this, R.layout.sombra_observaba, null, projection, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the cursor columns into the row per projection and viewIds; the
                // lines below then rewrite that raw text.
                View row = super.getView(position, convertView, parent);
                //Variables de interes para la actualizar la informacion o los favoritos
                verseIdView = row.findViewById(R.id.ver_id);
                verseTextView = row.findViewById(R.id.ver_texto);
                verseNumView = row.findViewById(R.id.ver_num);
                markView = row.findViewById(R.id.ver_mark);
                chapterView = row.findViewById(R.id.ver_chap);
                bookView = row.findViewById(R.id.ver_book);
                bookIdView = row.findViewById(R.id.book_id);
                ImageView moreImage = row.findViewById(R.id.ver_menu);
                //Obtenemos la versión y los valores iniciales
                // Get book name
                int bookId = Integer.parseInt(bookView.getText().toString());
                String mybook = highlightStore.getBookName(bookId);
                String chapternumber = chapterView.getText().toString();
                String bookFullName = appHelper.formatText(mybook, versionName);
                String verseText = appHelper.formatText(verseTextView.getText().toString(), versionName);
                String mark = String.valueOf(markView.getText());
                //Se proporciona a book (num) valor para ser utilizado en los intent
                bookIdView.setText(bookView.getText().toString());
                //Agregamos el texto formateado al view
                verseTextView.setText(Html.fromHtml(verseText));
                //Obtenemos el marcador del versiculo
                int markValue = Integer.parseInt(mark);

                // Se verifica una marca
                if (markValue == 1) {
                    markValue = markColor;
                }
                // Cambiar tipografía a DEFAULT.
                bookView.setTypeface(Typeface.DEFAULT);

                // If there's a mark then...
                if (!mark.equals("0")) {
                    // Prepends a block character colored with markValue to the book name; the
                    // click and share handlers strip or replace that block.
                    bookView.setText(appHelper.colorizeMarker("\u2588" + " " + bookFullName, "\u2588", markValue));
                } else
                    bookView.setText(bookFullName);
                //Agregamos el capitulo, debemos fusionar nuevamente el string
                chapterView.setText(chapternumber + ":");

                verseTextScale = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextScale = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // Change fields font size
                if (fontSize > 0) {
                    //Reader number font size must be greater than text font size
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                //Finalmente agregamos los Listener para que en caso de seleccione en cualquier parte del layout
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {

                        TextView verNumView = clickedView.findViewById(R.id.ver_num);
                        TextView bookVerseView = clickedView.findViewById(R.id.ver_book);
                        TextView chapVerseView = clickedView.findViewById(R.id.ver_chap);
                        TextView bookIdView = clickedView.findViewById(R.id.book_id);
                        String bookName = bookVerseView.getText().toString();
                        // extractNumber pulls the digits out of a chapter label such as "3:".
                        int chapterNum = Integer.parseInt(appHelper.extractNumber(chapVerseView.getText().toString()));
                        int bookNum = Integer.parseInt(bookIdView.getText().toString());
                        int verseNum = Integer.parseInt(verNumView.getText().toString());

                        // Open the chapter
                        appHelper.openVerse(context, bookName.replace("\u2588", "").trim(), chapterNum, bookNum, verseNum, highlightStore.getChapterCount(bookNum), 0);
                    }


                });


                // The row's menu icon opens the same context menu as a long press.
                moreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // since we're using a context menu and not an actual floating menu let's open the context menu!
                        openContextMenu(view);
                    }
                });
                return row;
            }
        };
        // The header is added before setAdapter.
        versesList.setAdapter(versesAdapter);

// Asignamos el menu contextual a la lista de versiculos
        registerForContextMenu(versesList);

// OnItemClickListener: when a verse is clicked
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A plain item click only marks the view selected and reloads the list.
                view.setSelected(true);
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, PostrandoseEntonces.this);
            }
        });
    }

    // Menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.achaico_acaya, menu);
        MenuItem favMenuItem = menu.findItem(R.id.fav);
        MenuItem markMenuItem = menu.findItem(R.id.mark);
        MenuItem whatsMenuItem = menu.findItem(R.id.whats);
        MenuItem listenMenuItem = menu.findItem(R.id.listen);
        // always hidden for  verses
        listenMenuItem.setVisible(false);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout row = (RelativeLayout) info.targetView;
        TextView idView = row.findViewById(R.id.ver_id);
        String verseId = String.valueOf(idView.getText());

        //Evaluamos si el mensaje de whatsapp esta disponible o no
        if (appHelper.isWhatsAppInstalled(context))
            whatsMenuItem.setVisible(true);
        else
            whatsMenuItem.setVisible(false);

// Change the title if the Bible text is a favorite
        if (highlightStore.isFavorite(verseId)) {
            favMenuItem.setTitle(getResources().getText(R.string.fav_del));
        }

        // Change the title if the Bible text is marked
        ColorDrawable viewColor = (ColorDrawable) row.getBackground();
        int rowColor = viewColor.getColor();
        //If the color are the same that the gray, then se cambia el string del item a marker
        if (rowColor == grayColor) {
            markMenuItem.setTitle((getResources().getText(R.string.mark)));
        } else {
            markMenuItem.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        // Closed before super so no store call outlives the activity.
        highlightStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes the activity; super still receives the item.
            finish();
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
        //Clear any previous data
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

// Se muestran los resultados del cursor en la lista

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //Ocultamos el layout para mostrar los datos de la lista
        loadingLayout.setVisibility(View.INVISIBLE);
        //Cambiamos el cursor
        versesAdapter.swapCursor(data);

// Show a message if the list view is empty
        if (data.getCount() == 0) {
            // The overlay is hidden and the cursor swapped first; an empty result adds a long
            // message.
            appHelper.showSnackbar(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
        }
    }

    /**
     * The loader id and arguments are ignored; every restartLoader(112) rebuilds the same query.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)  {
        // This is called when a new Loader needs to be created.
        Uri uri = PusieronApariencia.CONTENT_URI;
        // Null projection, selection and sort leave columns and order to the provider; the adapter
        // expects the projection columns to be present.
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The last provided Cursor is about to be closed, so the adapter
        // must stop using it.
        versesAdapter.swapCursor(null);
    }

    /**
     * Muestra el menu de highlight para marcar.
     *
     * @param verseID id del versículo
     * @param verPosition posición del versículo en la lista
     */
    public void showColorSheet(String verseID, int verPosition) {
        //Se almacena en las preferencias el valor obtenido para el id
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes to disk later but updates the in-memory preferences at once, so
        // ndemandaEntonces can read these values immediately.
        editor.putString("ver_id_color", verseID);
        editor.putInt("ver_position_color", verPosition);
        editor.apply();

        // Variable que utilizaremos para obtener la vista del interface
        View view = getLayoutInflater().inflate(R.layout.truhanerias_violencia, null);
        // Creamos el menu
        colorSheet = new BottomSheetDialog(this);
        //Se agrega la vista personalizada
        colorSheet.setContentView(view);
        //Se muestra el menu
        colorSheet.show();
    }
}
