/*
 * Shows the home screen: a grid of book names loaded by a cursor loader from one of three content
 * URIs, chosen by the all, old and new tabs. onCreate reads saved preferences, records permission
 * status, and on launches coming from the splash or intro screen counts the run, schedules the
 * daily alarm once and sometimes shows a promo dialog. Each tab click, and each swipe through
 * turnPage, saves the tab, calls selectTab to set currentFilter and the scroll target, then
 * restarts loader 112 so onCreateLoader queries the new URI. Tapping a book saves its id and opens
 * RuinaPiedrecita. onResume opens a screen named by a stored ExtraData value, back shows an exit
 * dialog, and an interstitial ad load is posted seven seconds after creation and cancelled on
 * pause or destroy.
 */
package biblia.reina.valera.audio;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.facebook.ads.InterstitialAd;

import pub.devrel.easypermissions.EasyPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own loader callback, so every restartLoader(112, ...) made here comes back to
 * onCreateLoader, which reads whatever currentFilter holds at that moment.
 */
public class GobernadoresCuando extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private Context context;
    /**
     * Holds one of PusieronApariencia's ALL_BOOKS_URI, OLD_BOOKS_URI or NEW_BOOKS_URI constants;
     * turnPage compares it with ==, so it must hold those exact constant objects.
     */
    private Uri currentFilter;
    private TextView selectedBookName, selectedBookIdView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Id of the book opened last, read from "lastBook"; selectTab turns it into the grid row to
     * scroll to.
     */
    int lastBookId;
    /**
     * Parsed from the last_nt_book resource; it is the boundary selectTab uses to split old-list
     * and new-list positions, and below 30 it also hides the tab bar.
     */
    public static int lastOldBook;
    /**
     * themeMode holds an AppCompatDelegate night-mode constant, runCount the stored launch count,
     * alarmSet a 0/1 flag for the daily alarm, and exitCount the value that must be above zero
     * before an exit ad is considered.
     */
    int themeMode, runCount, alarmSet, exitCount;
    private InterstitialAd interstitialAd;
    private boolean purchased;
    /**
     * Replaced by the "Ref" extra when present; null or empty values are reset to "nulo" so the
     * equals checks below cannot throw.
     */
    private String referrer = "nulo";
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * ExtraData value read in onCreate; onResume consumes it, then sets it to null so it opens its
     * screen only once.
     */
    private String pendingExtra;
    /**
     * Runs the delayed ad load; onPause and onDestroy remove the callback through this same
     * instance.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private static class ActivityHandler extends Handler {
        public ActivityHandler(GobernadoresCuando bookSelector) {
            WeakReference<GobernadoresCuando> mListActivity = new WeakReference<>(
                    bookSelector);
        }
    }
    private Runnable adRunnable;
    private AppCompatActivity hostActivity;
    private GridView bookGrid;
    private TextView allBooksTab, oldBooksTab, newBooksTab, toolbarTitle;
    /**
     * Matched to viewIds by position: "_id" is bound to the wammonitasMandamiento view and
     * "nombre" to libro_name, and the item click listener reads the book id back from that first
     * view's text.
     */
    private final String[] cursorColumns = new String[]{
            "_id", "nombre" };
    private final int[] viewIds = new int[]{R.id.wammonitasMandamiento, R.id.libro_name};
    private VerseAdapter bookAdapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sacerdotes_holocausto);
        context = this;
        hostActivity = this;
        appHelper.setupWindow(this, getWindow());

        allBooksTab = findViewById(R.id.allBooks);
        oldBooksTab = findViewById(R.id.oldBooks);
        newBooksTab = findViewById(R.id.newBooks);
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
        lastOldBook = Integer.parseInt(context.getString(R.string.last_nt_book));
        LinearLayout bookTabs = findViewById(R.id.topMenu);
        // For example, a lastOldBook of 27 hides the tabs, while 39 keeps them.
        if (lastOldBook < 30) // hide book tabs for short book lists
            bookTabs.setVisibility(View.GONE);

        // retrieve settings from prefs
        SharedPreferences defSP = PreferenceManager.getDefaultSharedPreferences(GobernadoresCuando.this);
        // Most settings come from this appHelper store, but verTime is read from the default
        // shared preferences in defSP.
        prefs = appHelper.getPreferences(context);
        lastBookId = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        alarmSet = prefs.getInt("isAlarm", 0);
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = defSP.getString("verTime", appHelper.getDefaultVerseTime());
        // When "exits" has never been stored, the exit_inter resource is parsed as the default.
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased",false);
        pendingExtra = prefs.getString("ExtraData","");

        // check permissions to location, read state, and overlay drawing
        boolean hasLocationPerm = false, hasStatePerm = false, hasOverlayPerm = false;
        // The permission checks are repeated on every create and written to the default
        // preferences as booleans; the overlay flag stays false below API 23, where the check is
        // skipped.
        hasLocationPerm = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), permission.ACCESS_COARSE_LOCATION);
        hasStatePerm = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), permission.READ_PHONE_STATE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            hasOverlayPerm = Settings.canDrawOverlays(context);
        }
        defSP.edit().putBoolean("pref_perm_location", hasLocationPerm).apply();
        defSP.edit().putBoolean("pref_perm_state", hasStatePerm).apply();
        defSP.edit().putBoolean("pref_perm_overlay", hasOverlayPerm).apply();

        // load defaults from preferences file and get preferences editor
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        // One editor shared by the tab and book click listeners, each of which calls apply after
        // putting its value.
        prefsEditor = prefs.edit();
        AppCompatDelegate.setDefaultNightMode(themeMode);

        // get referrer
        Bundle extras = getIntent().getExtras();
        if(extras != null && !extras.isEmpty()) {
            // getString returns null when "Ref" is missing, which the next check turns into
            // "nulo".
            referrer = extras.getString("Ref");
        }
        if(referrer == null || referrer.isEmpty()) referrer = "nulo";

        // analytics
        if(analytics != null)
            analytics.trackScreen(this, "Home");

        // Only launches coming from Splash or IntroActivity count as runs; any other referrer
        // skips the run count, alarm and promo logic.
        if(referrer.equals("Splash") || referrer.equals("IntroActivity")) {
            appHelper.logStartup(context, analytics, "tool");
            runCount++;
            prefs.edit().putInt("numRun", runCount).apply();

            // The alarm is scheduled only while isAlarm is 0 and the notification resource equals
            // "1"; once isAlarm is stored as 1 this block never runs again.
            if(alarmSet == 0 && getResources().getString(R.string.notification).equals("1")) {
                // verTime must contain a colon; "07:05" gives hour 7 and minute 5, which are
                // rebuilt as "7:5" because the ints drop leading zeros.
                String[] dailyTime = verTime.split(":");
                int minute = Integer.parseInt(dailyTime[1]);
                int hour = Integer.parseInt(dailyTime[0]);
                appHelper.scheduleAlarm(1, hour + ":" + minute, context, "day", "TambienGeneracion", 1, "verTime");
                // save alarm setting status to avoid repeating it
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // show the promo dialog on selected launch counts
            if(runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 ||
                    runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 ||
                    runCount == 27 || runCount == 33 || runCount == 38) {
                // The promo only appears on runs 3, 5, 7, 9, 12, 15, 18, 22, 27, 33 and 38, and
                // only when online; from run 39 on this check no longer matches.
                if (appHelper.isOnline(context)) {
                    if(referrer != null) {
                        if(analytics != null)
                            appHelper.showPromoDialog(analytics, context, this);
                    }
                }
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the default title with an inflated custom view; toolbarTitle is assigned
            // only inside this block.
            View customToolbar = LayoutInflater.from(this).inflate(R.layout.hesbon_celestial, null);
            toolbarTitle = customToolbar.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customToolbar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            toolbarTitle.setText(getResources().getString(R.string.app_name));
        }

        bookGrid = findViewById(R.id.librosList);
        bookGrid.setTextFilterEnabled(true);
        // selectTab must run before the load request with id 112 because onCreateLoader builds its
        // query from currentFilter, which selectTab sets; otherwise the first load would use a null
        // filter.
        selectTab(lastTab);
        // Id 112 is the same one the tab listeners pass to restartLoader; onCreateLoader ignores
        // the id and depends only on currentFilter.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);

        // set adapter for the book grid; the cursor needs an _id column
        bookAdapter = new VerseAdapter(this,
                R.layout.verdaderamente_plata, null,
                cursorColumns, viewIds, 0) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // Each bound cell's book name is reformatted with formatText for the current Bible
                // version, starting from the text super.getView placed in it.
                View view = super.getView(position, convertView, parent);
                TextView listBook = view.findViewById(R.id.libro_name);
                String bookName = listBook.getText().toString();
                listBook.setText(appHelper.formatText(bookName, appHelper.getBibleVersion(context)));
                return view;
            }
        };
        bookGrid.setAdapter(bookAdapter);

        allBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order in these listeners matters: selectTab must set currentFilter before
                // restartLoader, or the reload would query the previous tab's URI.
                appHelper.animateView(bookGrid, 1000);
                // remember selected tab and show its contents
                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                // reload the book list for the selected tab
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, GobernadoresCuando.this);
            }
        });
        oldBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateView(bookGrid, 1000);
                // remember selected tab and show its contents
                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                // reload the book list for the selected tab
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, GobernadoresCuando.this);
            }
        });
        newBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateView(bookGrid, 1000);
                // remember selected tab and show its contents
                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                // reload the book list for the selected tab
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, GobernadoresCuando.this);
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                selectedBookIdView = v.findViewById(R.id.wammonitasMandamiento);
                // The hidden id view shows the cursor's "_id" value, so parseInt turns it back
                // into the book number; any non-numeric text would throw.
                int bookId = Integer.parseInt(selectedBookIdView.getText().toString());
                selectedBookName = v.findViewById(R.id.libro_name);
                String bookName = selectedBookName.getText().toString();
                // save last book selected
                prefsEditor.putInt("lastBook", bookId);
                prefsEditor.apply();
                // select visual marker for selected book
                v.setSelected(true);
                // open the selected book
                Intent chooserIntent = new Intent(GobernadoresCuando.this, RuinaPiedrecita.class);
                chooserIntent.putExtra("Book", bookId);
                chooserIntent.putExtra("BookName", bookName);
                startActivity(chooserIntent);
            }
        });

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked and the promo dialog shown only when analytics is available;
                // otherwise the tap does nothing.
                if (analytics != null) {
                    analytics.trackEvent(context, "Home title","Click", "Play");
                    appHelper.showPromoDialog(analytics, context, GobernadoresCuando.this);
                }
            }
        });

        // Swipes reuse the tab click path through turnPage, so a swipe also saves the tab and
        // reloads the grid.
        bookGrid.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeRight() {
                // switch to previous tab
                turnPage("prev");
            }
            @Override
            public void onSwipeLeft() {
                // switch to next tab
                turnPage("next");
            }
        });

        // load interstitial ad
        adRunnable = new Runnable(){
            public void run() {
                interstitialAd = appHelper.loadInterstitial(context);
            }
        };
        // delay value is in milliseconds
        handler.postDelayed(adRunnable, 7000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diciendo_ponerles, menu);

        MenuItem themeItem = menu.findItem(R.id.menu_night);
        MenuItem bookStorMenu = menu.findItem(R.id.menu_store);
        MenuItem bookVidMenu = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when appHelper reports the matching "str" or
        // "vid" feature as enabled.
        if(!appHelper.isFeatureEnabled(context, "str"))
            bookStorMenu.setVisible(false);
        if(!appHelper.isFeatureEnabled(context, "vid"))
            bookVidMenu.setVisible(false);

        // In night mode the item is retitled with menu_day, so it offers the switch back to day;
        // otherwise it keeps its inflated title.
        if(themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
            themeItem.setTitle(getResources().getString(R.string.menu_day));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks this activity as no longer running, then clears pending work so nothing fires
        // after destroy.
        appHelper.setActivityRunning(false, this);
        pendingExtra = null;

        // destroy interstitial ad object and ad timer
        if(interstitialAd != null)
            interstitialAd.destroy();
        handler.removeCallbacks(adRunnable);
        // Clears ExtraData in the "BiblePreferences" file opened with MODE_MULTI_PROCESS.
        getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS)
                .edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menuIntent = null, chooser;
        int id = item.getItemId();
        // Every case returns true, and so does the fall-through for unknown ids, so any item is
        // reported as handled.
        switch (id) {
            case R.id.menu_rateus:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Rate Us");
                appHelper.rateApp(context);
                return true;
            case R.id.menu_feedback:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Feedback");
                menuIntent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array; here it holds the single address from the email
                // resource.
                menuIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                menuIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.feedback_title)
                                + ": " + getPackageName());
                // need this to prompts email client only
                menuIntent.setType("message/rfc822");
                chooser = Intent.createChooser(menuIntent,
                        getResources().getString(R.string.feedback_client));
                startActivity(chooser);
                return true;
            case R.id.menu_more:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "More apps");
                menuIntent = new Intent(Intent.ACTION_VIEW);
                menuIntent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                startActivity(menuIntent);
                return true;
            case R.id.menu_ads:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Remove ads");
                // The purchase screen opens only when both product_id and merchant_id are
                // non-empty; otherwise the tap is tracked and nothing else happens.
                if(getResources().getString(R.string.product_id).equals("") || getResources().getString(R.string.merchant_id).equals(""))
                    return true;
                menuIntent = new Intent(this, CorazonInmunda.class);
                startActivity(menuIntent);
                return true;
            case R.id.menu_share:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Share app");
                menuIntent = new Intent();
                menuIntent.setAction(Intent.ACTION_SEND);
                menuIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The shared text ends with a store link built from this app's package name.
                menuIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.share_app_body)
                                + "\n https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName());
                menuIntent.setType("text/plain");
                chooser = Intent.createChooser(menuIntent, getResources().getString(R.string.menu_share));
                startActivity(chooser);
                return true;
            case R.id.menu_fav:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Favorites");
                menuIntent = new Intent(this, ConsejoMujer.class);
                startActivity(menuIntent);
                return true;
            case R.id.menu_high:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Marked");
                menuIntent = new Intent(this, PostrandoseEntonces.class);
                startActivity(menuIntent);
                return true;
            case R.id.menu_notes:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Notes");
                menuIntent = new Intent(this, JusticiaPotestad.class);
                startActivity(menuIntent);
                return true;
            case R.id.menu_night:
                // toggles application day and night modes
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Night");
                // Any mode other than day switches to day. Only day switches to night.
                if(themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                }
                // The new mode is saved before recreate, so the rebuilt activity reads it back
                // from "modType" in onCreate and applies it.
                prefs.edit().putInt("modType", themeMode).apply();
                recreate();
                return true;
            case R.id.menu_settings:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Settings");
                menuIntent = new Intent(this, DebajoNuestros.class);
                startActivity(menuIntent);
                return true;
            case R.id.menu_store:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Store");
                appHelper.openFeature(context, "str");
                return true;
            case R.id.menu_video:
                if (analytics != null)
                    analytics.trackEvent(context, "Home menu","Click", "Video");
                appHelper.openFeature(context, "vid");
                return true;
        }
        return true;
    }

    /**
     * super.onBackPressed is not called, so back only opens this dialog; leaving happens through
     * its buttons.
     */
    @Override
    public void onBackPressed() {
        // exit confirmation dialog
        final Dialog exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable, the dialog can also be dismissed with back without choosing a button.
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout exitView = (LinearLayout) inflater.inflate(R.layout.camino_injuria, null);

        // define action button objects and listeners
        Button yesButton = exitView.findViewById(R.id.yes);
        Button moreButton = exitView.findViewById(R.id.more);
        Button noButton = exitView.findViewById(R.id.no);

        // show dialog
        exitDialog.setContentView(exitView);
        exitDialog.show();

        // button listeners
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                // check to see if we should display interstitial ad
                if(exitCount > 0 && appHelper.isOnline(context) && !purchased) {
                    int clickCount = ((HonrandoleEntraron)getApplication()).getClickCount();
                    if(clickCount > 1) {
                        appHelper.showExitAd(exitCount, context);
                    } else {
                        appHelper.setAppRunning(getApplicationContext(), false);
                        // finishAffinity closes this activity and every activity below it in the
                        // task.
                        finishAffinity();
                    }
                } else {
                    appHelper.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        // button listeners
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                if (analytics != null)
                    analytics.trackEvent(context, "Exit menu","Button", "More");
                Intent exitMenuIntent = new Intent(Intent.ACTION_VIEW);
                exitMenuIntent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(exitMenuIntent);
                // The app is marked stopped and closed right after launching the URL, so the
                // browser is left in front.
                appHelper.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // button listeners
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the ad load if it has not yet run.
        handler.removeCallbacks(adRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same check runs in onStart; when shouldFinish is true the activity finishes, but the
        // rest of this method still runs.
        if(appHelper.shouldFinish(this)) finish();

        // open the screen requested through the stored ExtraData value
        if(pendingExtra != null && !pendingExtra.equals("")) {
            Intent intent = null;
            switch (pendingExtra) {
                case "Favorites": intent = new Intent(context, ConsejoMujer.class); break;
                case "Notes": intent = new Intent(context, JusticiaPotestad.class); break;
                case "Daily": intent = new Intent(context, PoblacionesAdelante.class);
                    ArrayList<String> dailyData = appHelper.getDailyVerse(context);
                    // An empty list still opens the screen, just without extras; a non-empty list
                    // must hold at least eight entries, with entries 0, 2 and 4 to 7 parsed as
                    // integers.
                    if(dailyData.size() > 0) {
                        // Entry 0 is sent as "ChapQuant", 1 as the verse text, 2 as the book id, 3
                        // as the book name, 4 as the verse number, 5 as the chapter number and 7
                        // as "imgBg".
                        int qty = Integer.parseInt(dailyData.get(0));
                        String verseText = dailyData.get(1);
                        int booknum = Integer.parseInt(dailyData.get(2));
                        String bookname = dailyData.get(3);
                        int verseNum = Integer.parseInt(dailyData.get(4)),
                                chapNum = Integer.parseInt(dailyData.get(5));
                        Integer.parseInt(dailyData.get(6));
                        int imgEffect = Integer.parseInt(dailyData.get(7));
                        intent.putExtra("ChapQuant", qty);
                        intent.putExtra("v_text", verseText);
                        intent.putExtra("b_name", bookname);
                        intent.putExtra("v_number", verseNum);
                        intent.putExtra("c_number", chapNum);
                        intent.putExtra("b_id", booknum);
                        intent.putExtra("imgBg", imgEffect);
                        intent.putExtra("from","daily");
                    }
                    break;
                case "Random": intent = new Intent(context, PoblacionesAdelante.class); break;
                case "Settings": intent = new Intent(context, DebajoNuestros.class); break;
            }

            if(intent != null) {
                // reset preference value so this only happens once
                pendingExtra = null;
                prefs.edit().putString("ExtraData","").apply();
                // FLAG_ACTIVITY_NEW_TASK is added because the intent is built with the saved
                // context field.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats the onResume check, so the activity can finish before it becomes visible.
        if(appHelper.shouldFinish(this)) finish();
    }

    /**
     * Cycles through the tabs in the order all, old, new: "next" from OLD_BOOKS_URI clicks the new
     * tab, and "prev" from it clicks the all tab. An unknown direction, or a currentFilter
     * matching none of the three URIs, returns without changing anything.
     */
    public void turnPage(String direction) {
        TextView tab;
        switch (direction) {
            case "prev": // move left to previous tab
                if (currentFilter == PusieronApariencia.ALL_BOOKS_URI)
                    tab = newBooksTab;
                else if (currentFilter == PusieronApariencia.OLD_BOOKS_URI)
                    tab = allBooksTab;
                else if (currentFilter == PusieronApariencia.NEW_BOOKS_URI)
                    tab = oldBooksTab;
                else
                    return;
                break;
            case "next": // move right to next tab
                if (currentFilter == PusieronApariencia.ALL_BOOKS_URI)
                    tab = oldBooksTab;
                else if (currentFilter == PusieronApariencia.OLD_BOOKS_URI)
                    tab = newBooksTab;
                else if (currentFilter == PusieronApariencia.NEW_BOOKS_URI)
                    tab = allBooksTab;
                else
                    return;
                break;
            default:
                return;
        }
        // performClick runs the tab's own listener, so persistence, animation and the reload all
        // happen as on a real tap.
        tab.performClick();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is passed, so the provider behind currentFilter
        // must return the "_id" and "nombre" columns the adapter binds.
        return new CursorLoader(hostActivity, currentFilter, null,
                null, null, null);
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A cursor that is already closed is ignored, and the adapter keeps its current one.
        if (!cursor.isClosed())
            bookAdapter.swapCursor(cursor);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter from the cursor the loader is about to release.
        bookAdapter.swapCursor(null);
    }

    /**
     * Treats position as 1-based and runs 200 ms later: position 5 selects and checks row 4, then
     * smooth-scrolls row 2 (position minus 3) to the top over 120 ms. A position of 0 skips the
     * selection and only scrolls.
     */
    public void scrollToPosition(GridView lv, final int position) {
        lv.postDelayed(new Runnable() {
            public void run() {
                if(position > 0) {
                    lv.setSelection(position - 1);
                    lv.setItemChecked(position - 1, true);
                }
                lv.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200);
    }

    // set selected tab background automatically
    public void selectTab(String tab) {
        // An unrecognised tab name changes nothing, not even currentFilter, which stays null if
        // this is the first call.
        switch(tab) {
            case "oldBooks":
                oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);
                // set text color to highlight selected tab
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                currentFilter = PusieronApariencia.OLD_BOOKS_URI;
                // Old-testament rows start at position 1, so the saved book id doubles as the row
                // position; a saved book past lastOldBook falls back to the top.
                if(lastBookId <= lastOldBook)
                    scrollToPosition(bookGrid, lastBookId);
                else
                    scrollToPosition(bookGrid, 0);
                break;
            case "allBooks":
                allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                currentFilter = PusieronApariencia.ALL_BOOKS_URI;
                // In the full list every book keeps its own row, so the saved id is used unchanged
                // as the position.
                scrollToPosition(bookGrid, lastBookId);
                break;
            case "newBooks":
                newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksTab.setTextColor(Color.WHITE);
                currentFilter = PusieronApariencia.NEW_BOOKS_URI;
                // New-testament rows are numbered from the end of the old list. For example,
                // lastBookId 45 with lastOldBook 39 scrolls to row 6.
                if(lastBookId >= lastOldBook)
                    scrollToPosition(bookGrid, lastBookId - lastOldBook);
                else
                    scrollToPosition(bookGrid, 0);
                break;
        }
    }

}
