/*
 * Shows one chapter as a list of verses and lets the reader listen to, highlight, favorite,
 * annotate, copy and share them. The book and chapter arrive as intent extras. A CursorLoader with
 * id 112 fills a VerseAdapter, and the adapter's getView adds headings, commentary and notes read
 * from BibleDatabase; each change to a mark or favorite restarts that loader so the rows redraw.
 * Moving to another chapter starts a new instance of this activity instead of reloading in place.
 * Speech is built in onResume and torn down by stopSpeech. The ad methods hand off to one another
 * until a shared attempt counter runs out, and then a web banner loads.
 */
package biblia.reina.valera.audio;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as its own search-query listener and loader-callback target. The search view and every
 * restartLoader(112, ...) call pass this instance, so the query callbacks and the
 * onCreateLoader/onLoadFinished pair below are the only route by which verses reach the list.
 */
public class EstosElisur extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Built in onCreate inside the extras branch. Its cursor is replaced by onLoadFinished and
     * onLoaderReset and, while filtering, by the FilterQueryProvider set later in onCreate.
     */
    private VerseAdapter verseAdapter;
    private ImageView soundButton;
    private ImageView numbersButton;
    /**
     * Becomes true only inside the TextToSpeech init callback on success. Until then, speakChapter
     * and speakVerse skip all speech work, although speakChapter still logs its event and both
     * still check the volume.
     */
    private boolean ttsReady;
    private String language;
    private String version;
    private TextToSpeech tts;
    private AdView admobBanner;
    private TextView titleView;
    private ListView verseList;
    private RelativeLayout loadingLayout;
    private LinearLayout menuLayout;
    /**
     * Holds the rate from the "pref_audio_speed" preference as read in onResume. A stored 0
     * becomes 1.1; any other value is divided by ten, so 15 gives 1.5.
     */
    private double speechRate;
    /**
     * Follows the same rule with "pref_audio_voice": a stored 0 becomes 0.8, and 12 becomes 1.2.
     */
    private double pitch;
    private SpeechListener speechListener;
    /**
     * Shared counter for the ad fallback chain. Each of loadFacebookBanner, loadAdmobBanner and
     * loadAdmobNative tries a provider only while this is at most 6, and falls back to
     * loadWebBanner once it passes 6. Only the failure and provider-unavailable paths raise it.
     */
    private int adAttempts = 1;
    private WebView webBanner;
    private int colorWhite;
    private int colorPrimary;
    private int colorYellow;
    private int colorBlack;
    private int colorMark;
    /**
     * Number of books, read from the "bookTotal" preference with a default of 0. navigateChapter
     * uses it as the last valid book id, and onCreate uses it to grey out the next arrow.
     */
    private int bookTotal;
    /**
     * Font size from the "fontSize" preference. A value of 0 leaves every text size as the layouts
     * define it; any positive value resizes the header, verse number, verse text, heading,
     * commentary and note relative to it.
     */
    private int fontSize;
    private Context context;
    private AppCompatActivity activity;
    /**
     * bookId through dailyFlag come from intent extras in onCreate. Bundle.getInt yields 0 for a
     * missing key, so an absent "Ver" means no verse to scroll to.
     */
    private Integer bookId;
    private Integer chapterNum;
    private Integer verseNum;
    private Integer chapterCount;
    private String bookName;
    /**
     * Set from the "Daily" extra. A value of 1 records the chapter as last read, cancels the
     * notification and highlights the verse numbered verseNum. Any nonzero value makes
     * navigateChapter finish this instance before it starts the next one.
     */
    private Integer dailyFlag;
    /**
     * Index returned by bibleDb.getBookIndex for bookId. Heading, commentary and note lookups in
     * getView key on this value rather than on bookId.
     */
    private int bookIndex;
    /**
     * True while the search action view is expanded or after a query is submitted. While it is
     * true, speakChapter and speakVerse do nothing, so listening cannot start over a filtered
     * list.
     */
    private boolean searching;
    /**
     * The sheet most recently opened by showMarkSheet. ndemandaEntonces dismisses it after
     * handling any of its buttons.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * The three dialog helpers are created during field initialisation with this activity. They
     * can be built before onCreate runs, but show is only called from UI events that come later.
     */
    private final FontSizeDialog fontDialog = new FontSizeDialog(this);
    private final ChapterPicker chapterPicker = new ChapterPicker(this);
    private final NotesDialog notesDialog = new NotesDialog(this);
    private BibleDatabase bibleDb;
    /**
     * showComments, showNotes and showNumbers are read from preferences in onCreate. The toggle
     * methods flip the stored value and recreate the activity, so these fields never change while
     * an instance is alive.
     */
    private boolean showComments;
    private ImageView commentsButton;
    private boolean showNotes;
    private ImageView notesButton;
    private boolean showNumbers;
    private int imgBackground;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private SharedPreferences prefs;
    private AdLoader adLoader;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    private UnifiedNativeAdView unifiedNativeAdView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeBannerLayout;
    private MediaView mediaView;

    /**
     * Cursor column names, paired by index with verseViewIds: _id goes to ver_id, numero to
     * ver_numero, texto to ver_texto, mark to ver_mark and bis to ver_bis. The row handlers read
     * the verse id, number, text and mark back out of these bound TextViews.
     */
    private final String[] verseColumns = new String[]{
            "_id",
            "numero",
            "texto",
            "mark",
            "bis",
    };
    private final int[] verseViewIds = new int[]{
            R.id.ver_id,
            R.id.ver_numero,
            R.id.ver_texto,
            R.id.ver_mark,
            R.id.ver_bis
    };

    /**
     * First step of the ad chain for providers 0 and 1. It requests a native banner only when the
     * app check passes, the Facebook flag in HonrandoleEntraron is on and an ad container exists.
     * If not, it counts an attempt and moves to the AdMob native ad. Once adAttempts passes 6, it
     * goes straight to the web banner.
     */
    private void loadFacebookBanner() {
        if (adAttempts <= 6) {
            if (appHelper.isFacebookInstalled(this) && HonrandoleEntraron.facebookAdsEnabled && adContainer != null) {
                // Instantiate a NativeBannerAd object.
                nativeBannerAd = new NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        tracker.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // On a load error the partial view is removed, the attempt is counted, and
                        // the AdMob native path is tried. That path may in turn fall back to the
                        // AdMob banner and then back here, until the counter stops the cycle.
                        adContainer.removeView(nativeAdView);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The layout is inflated with attachToRoot false and then added by hand,
                        // after the null checks, so a failed inflate leaves the container empty.
                        // unregisterView first clears any earlier registration on this ad object.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();

                            // Add the Ad view into the ad container.
                            nativeBannerLayout = findViewById(R.id.native_banner_ad_container);
                            nativeBannerLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(EstosElisur.this);

                            // Inflate the native banner layout
                            nativeAdView = (LinearLayout) inflater.inflate(R.layout.pacificos_estuvieron, nativeBannerLayout,
                                    false);

                            if ((nativeAdView != null) && (nativeBannerLayout != null)) {
                                nativeBannerLayout.addView(nativeAdView);

                                // Create native UI using the ad metadata.
                                com.facebook.ads.MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                // Fill the container for the AdChoices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // Builds the ad-options icon for this ad, tinted with the primary
                                // colour at 14 dp, and replaces anything already in the choices
                                // container so a repeated load does not stack icons.
                                AdOptionsView adOptionsView = new AdOptionsView(EstosElisur.this, nativeBannerAd, nativeBannerLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(EstosElisur.this.context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the icon, title, body and call to action to the ad
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Registering the icon, title, body and call-to-action button
                                // makes each of them a click target that the ad SDK handles and
                                // reports. onAdClicked then logs the click.
                                nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // Reached when the callback fires after nativeBannerAd has been
                            // cleared. The AdMob native path is tried without raising adAttempts.
                            tracker.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                nativeBannerAd.loadAd(
                        nativeBannerAd
                                .buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            } else {
                // Provider unavailable: the attempt is still counted, so a chain whose providers
                // are all unavailable reaches the web banner after a bounded number of hops.
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Converts the display width to density-independent pixels for the adaptive banner. For
     * example, 1080 pixels at density 3.0 gives an ad width of 360, and the SDK picks a height for
     * that width in the current orientation.
     */
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        this, adWidth);
    }

    private void incrementAdAttempts() {
        adAttempts += 1;
    }

    /**
     * Fills a UnifiedNativeAdView from a loaded ad. The view's slots must be registered with
     * setMediaView, setHeadlineView and the rest before setNativeAd, so the SDK knows which views
     * show which assets and which accept clicks.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        mediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // With no icon asset, the first image from the image list fills the icon slot. With
        // neither an icon nor any image, the icon view keeps whatever it already shows.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call-to-action is made INVISIBLE rather than GONE, so the card keeps
        // its layout height.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Adds an adaptive AdMob banner to the ad container while adAttempts is at most 6. On load
     * failure it removes the banner, counts the attempt and hands off to loadFacebookBanner. If
     * AdMob is switched off or there is no container, it hands off to loadFacebookBanner without
     * counting.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (HonrandoleEntraron.admobAdsEnabled && adContainer != null) {
                admobBanner = new AdView(context.getApplicationContext());

                admobBanner.setAdSize(computeAdSize());
                admobBanner.setAdUnitId(getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                // Adds the user location stored in HonrandoleEntraron to the request only when one
                // is present. loadAdmobNative does the same.
                if (HonrandoleEntraron.userLocation != null) {
                    builder.setLocation(HonrandoleEntraron.userLocation);
                }
                adContainer.addView(admobBanner);
                admobBanner.loadAd(builder.build());
                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The failed banner view is removed before the next provider is tried, so
                        // only one provider's view stays in adContainer.
                        adContainer.removeView(admobBanner);
                        tracker.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        incrementAdAttempts();
                        loadFacebookBanner();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        tracker.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        tracker.trackEvent(context, "Admob", "Banner", "Closed");
                    }
                });
            } else {
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * AdMob native step of the chain. For admob type 1 it loads a unified native ad in portrait
     * image orientation and, on success, inflates and fills a card and adds it to adContainer. On
     * failure it counts the attempt and tries loadAdmobBanner. Any other admob type goes straight
     * to the banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (HonrandoleEntraron.admobAdsEnabled && adContainer != null) {
                if (appHelper.getAdmobType(context) == 1) {
                    adLoader = new AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native))
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflate the Ad.
                                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                            .inflate(R.layout.vosotros_levantose, null);
                                    // Populate the Ad view with the Ad assets.
                                    populateNativeAd(unifiedNativeAd, adView);
                                    // The card is kept in a field so onAdFailedToLoad can remove
                                    // it and onDestroy can destroy it.
                                    unifiedNativeAdView = adView;
                                    adContainer.addView(unifiedNativeAdView);
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    adContainer.removeView(unifiedNativeAdView);
                                    tracker.trackEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                                    incrementAdAttempts();
                                    loadAdmobBanner();
                                }

                                @Override
                                public void onAdClicked() {
                                    tracker.trackEvent(context, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    tracker.trackEvent(context, "Admob", "Native", "Closed");
                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder()
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                                    .build())
                            .build();
                    AdRequest.Builder builder = new AdRequest.Builder();
                    if (HonrandoleEntraron.userLocation != null) {
                        builder.setLocation(HonrandoleEntraron.userLocation);
                    }
                    adLoader.loadAd(builder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                // AdMob switched off or no container: the attempt is counted and the chain returns
                // to the Facebook banner.
                incrementAdAttempts();
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Stops any utterance in progress and shuts the engine down, leaving tts null. A shut-down
     * engine cannot be reused, so onResume creates a new TextToSpeech every time the activity
     * returns to the foreground. The listener reference is dropped along with the engine.
     */
    private void stopSpeech() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        if (speechListener != null) {
            speechListener = null;
        }
    }

    /**
     * Last step of the ad chain, and provider 3's direct choice. It shows the WebView banner only
     * when the device is online and the layout has the iframe_banner view, enabling JavaScript,
     * DOM storage, third-party cookies (API 21 and up) and multiple windows for the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.isOnline(this)) {
            webBanner = findViewById(R.id.iframe_banner);
            if (webBanner != null) {
                webBanner.setVisibility(View.VISIBLE);
                // Hardware layer from API 19 on, software layer below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webBanner.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                webBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with an http, https or market scheme are handed to
                        // appHelper.openUrl and the WebView does not load them itself. Any other
                        // scheme, or a null URL, returns false and stays inside the banner.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            appHelper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });
                // The page address is the server_url string resource, then "a/", then this package
                // name, then ".banner.html".
                webBanner.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads the whole chapter aloud, or stops it when speech is already playing, so the sound
     * button acts as a toggle. The queue is the book and chapter title, a 1000 ms pause, and then
     * each verse's texto column followed by an 800 ms pause. Tinting the button black marks
     * playback; SpeechListener.onDone restores the primary tint.
     */
    public void speakChapter(Cursor cursor) {
        if (tracker != null) {
            tracker.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNum);
        }
        // The volume hint appears before the readiness check, so it shows even when speech will
        // not start.
        if (appHelper.isVolumeLow(context)) {
            // SnackBar for Accessibility
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady && !searching) {
            // Only the verse utterances and the final empty one carry the utteranceId parameter.
            // The title and the pauses pass null, so progress callbacks reach SpeechListener only
            // for verse text.
            HashMap<String, String> uniqueID = new HashMap<>();
            uniqueID.put("utteranceId", "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();

                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));

                tts.speak(bookName + " " + chapterNum, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);

                // Verse text is queued only for an open cursor with at least one row. For a closed
                // or null cursor, just the title and pause are spoken.
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Loop through the cursor
                            String chapText = cursor.getString(cursor.getColumnIndex("texto"));
                            tts.speak(chapText, TextToSpeech.QUEUE_ADD, uniqueID);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }

                    // Empty utterance at the end to trigger a completion event
                    tts.speak(null, TextToSpeech.QUEUE_ADD, uniqueID);
                }
            }
        }
    }

    /**
     * Moves one chapter back or forward by starting a new instance of this activity with Book,
     * Chap, ChapQuant and BookName extras. Before starting, it saves the target chapter under
     * "last" plus the target book's formatted name. The first chapter of the first book and the
     * last chapter of the last book are end stops that return without doing anything. Any other
     * value of wShift is ignored.
     */
    public void navigateChapter(String wShift) {
        Intent chapNav;

        switch (wShift) {
            case "prev":
                // Speech is stopped before leaving. The engine itself is shut down when this
                // instance pauses.
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                // Chapter 1 wraps to the last chapter of the previous book. From book 5 chapter 1,
                // for example, the target is book 4 at chapter getChapterCount(4). Book 1 chapter
                // 1 gives previousBook 0, which returns without navigating.
                if (chapterNum == 1) {
                    int previousBook = bookId - 1;
                    if (previousBook == 0) {
                        return;
                    }
                    String bookNamePrev = bibleDb.getBookName(previousBook);
                    String prevBookName = appHelper.formatText(bookNamePrev, version);
                    int prevChapCount = bibleDb.getChapterCount(previousBook);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevChapCount));
                    editor.apply();

                    chapNav = new Intent(EstosElisur.this, EstosElisur.class);
                    chapNav.putExtra("Book", previousBook);
                    chapNav.putExtra("Chap", prevChapCount);
                    chapNav.putExtra("ChapQuant", prevChapCount);
                    chapNav.putExtra("BookName", prevBookName);
                    // For any nonzero dailyFlag this instance finishes, so back does not return to
                    // it. Otherwise it stays on the back stack under the new chapter.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(chapNav);
                    // Backward moves slide in from the left, forward moves from the right, to
                    // match the swipe direction.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNum - 1));
                    editor.apply();

                    chapNav = new Intent(EstosElisur.this, EstosElisur.class);
                    chapNav.putExtra("Book", bookId);
                    chapNav.putExtra("Chap", (chapterNum - 1));
                    chapNav.putExtra("ChapQuant", chapterCount);
                    chapNav.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(chapNav);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                break;
            case "next":
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                // Integer.equals compares the values of the boxed chapter fields. == on two
                // Integer objects compares references and can be false for equal values outside
                // the small-integer cache.
                if (chapterNum.equals(chapterCount)) {
                    int nextBook = bookId + 1;
                    // Past bookTotal there is no next book, so the last chapter of the last book
                    // is an end stop. With bookTotal at its default of 0, every last chapter is
                    // one.
                    if (nextBook > bookTotal) {
                        return;
                    }

                    String nextBookName = appHelper.formatText(bibleDb.getBookName(nextBook), version);
                    int nextChapCount = bibleDb.getChapterCount(nextBook);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + nextBookName, String.valueOf(1));
                    editor.apply();

                    chapNav = new Intent(EstosElisur.this, EstosElisur.class);
                    chapNav.putExtra("Book", nextBook);
                    chapNav.putExtra("Chap", 1);
                    chapNav.putExtra("ChapQuant", nextChapCount);
                    chapNav.putExtra("BookName", nextBookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(chapNav);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNum + 1));
                    editor.apply();

                    chapNav = new Intent(EstosElisur.this, EstosElisur.class);
                    chapNav.putExtra("Book", bookId);
                    chapNav.putExtra("Chap", (chapterNum + 1));
                    chapNav.putExtra("ChapQuant", chapterCount);
                    chapNav.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(chapNav);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    /**
     * Flips the stored "showNumbers" flag and recreates the activity, so onCreate re-reads it and
     * the adapter re-binds every row. The black tint is applied only when hiding, since the
     * recreated screen sets the button colour itself.
     */
    public void toggleNumbers() {
        boolean show = true;
        if (showNumbers) {
            show = false;
            numbersButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showNumbers", show);
        editor.apply();

        recreate();
    }

    /**
     * Speaks one verse, or stops whatever is playing. The queue is the book, chapter and verse
     * number, a one-second pause, the verse text and a closing empty utterance, following the same
     * protocol as speakChapter. Unlike speakChapter, it checks that tts is not null before
     * queuing.
     */
    public void speakVerse(String verseTxt, String verseNum) {
        if (appHelper.isVolumeLow(context)) {
            // SnackBar for Accessibility
            appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady && !searching) {
            HashMap<String, String> uniqueID = new HashMap<>();
            uniqueID.put("utteranceId", "id");
            if (tts != null && tts.isSpeaking()) {
                tts.stop();

                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                if (tts != null) {
                    tts.speak(bookName + " " + chapterNum + " " + verseNum, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(verseTxt, TextToSpeech.QUEUE_ADD, uniqueID);

                    soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                    // Empty utterance at the end to trigger a completion event
                    tts.speak(null, TextToSpeech.QUEUE_ADD, uniqueID);
                }
            }
        }
    }

    /**
     * The loading overlay added in onCreate is hidden the first time rows arrive. swapCursor
     * returns the old cursor rather than closing it, leaving that cursor to the loader that owns
     * it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
    }

    /**
     * Saves the pending verse's id, list position, current background colour, number and text to
     * preferences, then opens the mark-and-actions bottom sheet. ndemandaEntonces reads these five
     * values back when a sheet button is pressed, so this must run before it.
     */
    public void showMarkSheet(final String ver_id, final int position, final int colorPrior, final String ver_number, final String ver_text) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", ver_id);
        editor.putInt("ver_position_color", position);
        editor.putInt("ver_prior_color", colorPrior);
        editor.putString("ver_number", ver_number);
        editor.putString("ver_text", ver_text);
        editor.apply();

        int layout;

        // API 21 and up uses one sheet layout; older versions use the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout = R.layout.truhanerias_violencia;
        } else {
            layout = R.layout.gedeon_apartarse;
        }
        final View sheetView = getLayoutInflater().inflate(layout, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    /**
     * Same flip-and-recreate pattern as toggleNumbers, for the "showNotes" preference.
     */
    public void toggleNotes() {
        boolean show = true;
        if (showNotes) {
            show = false;
            notesButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showNotes", show);
        editor.apply();

        recreate();
    }

    /**
     * Same flip-and-recreate pattern, for "showComments".
     */
    public void toggleComments() {
        boolean show = true;
        if (showComments) {
            show = false;
            commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showComments", show);
        editor.apply();

        recreate();
    }

    /**
     * Click handler for the bottom sheet's buttons. It acts on the verse saved by showMarkSheet
     * and switches on the clicked view's id: a colour button, share as image, copy, share, note or
     * favorite. Afterwards it restarts loader 112 so the list re-reads marks and favorites, and
     * dismisses the sheet.
     */
    public void ndemandaEntonces(View v) {
        // The defaults apply when no verse has been saved: id "1", number "1", empty text,
        // position 0 and white as the prior colour.
        String prior_ver_id = prefs.getString("ver_id_color", "1");
        String ver_number = prefs.getString("ver_number", "1");
        String ver_text = prefs.getString("ver_text", "");
        int prior_ver_position = prefs.getInt("ver_position_color", 0);
        int prior_ver_color = prefs.getInt("ver_prior_color", colorWhite);
        // Finds the on-screen row at the saved position so the colour change can be animated in
        // place before the reload redraws it.
        View viewHolder = appHelper.getViewByPosition(prior_ver_position, verseList);
        String verseShare = appHelper.buildShareText(this.context, "Other", bookName, String.valueOf(chapterNum), ver_number, ver_text);
        int grayColor = getResources().getColor(R.color.tsacrificabaMuerte);
        int blueColor = getResources().getColor(R.color.bespaldasLevitas);
        int greenColor = getResources().getColor(R.color.hquedadoCristo);
        int skyColor = getResources().getColor(R.color.wmaldicionEntonces);
        int marineBlueColor = getResources().getColor(R.color.lflorecianVerdadero);
        int pinkColor = getResources().getColor(R.color.gchipreRebosando);
        int yellowColor = getResources().getColor(R.color.orogandonosPrincipes);
        int orangeColor = getResources().getColor(R.color.sexcelenciaLevita);
        int violetColor = getResources().getColor(R.color.cposeernosImpedisteis);
        int brownColor = getResources().getColor(R.color.gtodasJerusalem);

        switch (v.getId()) {
            case R.id.gray:
                // When setMark succeeds, the row fades from its prior colour to the chosen one
                // over 300 ms and a confirmation shows. When it fails, the animation runs from the
                // chosen colour back to the prior one, and no snackbar appears. All ten colour
                // cases follow this pattern.
                if (bibleDb.setMark(prior_ver_id, grayColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, grayColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, grayColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.blue:
                if (bibleDb.setMark(prior_ver_id, blueColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, blueColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, blueColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (bibleDb.setMark(prior_ver_id, greenColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, greenColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, greenColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (bibleDb.setMark(prior_ver_id, skyColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, skyColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, skyColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (bibleDb.setMark(prior_ver_id, marineBlueColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, marineBlueColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, marineBlueColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (bibleDb.setMark(prior_ver_id, pinkColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, pinkColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, pinkColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (bibleDb.setMark(prior_ver_id, yellowColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, yellowColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, yellowColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (bibleDb.setMark(prior_ver_id, orangeColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, orangeColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, orangeColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (bibleDb.setMark(prior_ver_id, violetColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, violetColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, violetColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (bibleDb.setMark(prior_ver_id, brownColor)) {
                    appHelper.animateBackground(context, viewHolder, prior_ver_color, brownColor, 300, dailyFlag);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, viewHolder, brownColor, prior_ver_color, 300, dailyFlag);
                }
                break;
            case R.id.btn_img:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Share as img");
                }
                Intent imgIntent = new Intent(context, PoblacionesAdelante.class);
                imgIntent.putExtra("ChapQuant", chapterCount);
                imgIntent.putExtra("v_text", ver_text);
                imgIntent.putExtra("b_name", bookName);
                // ver_number must parse as an integer here. The stored number came from the row's
                // ver_numero text, and "1" is the default.
                imgIntent.putExtra("v_number", Integer.parseInt(ver_number));
                imgIntent.putExtra("c_number", chapterNum);
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", imgBackground);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                // Gives each image intent a distinct action string made from the current time in
                // milliseconds.
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                break;
            case R.id.btn_copy:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(ver_text);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
            case R.id.btn_share:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, verseShare);
                share.setType("text/plain");
                share = Intent.createChooser(share, getResources().getString(R.string.share));
                startActivity(share);
                break;
            case R.id.btn_note:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                // prior_ver_id is the verse's database id as text, parsed for the notes dialog.
                // The default "1" applies when nothing was saved.
                notesDialog.show(Integer.parseInt(prior_ver_id));
                break;
            case R.id.btn_favorites:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
                }
                // Add/Delete verse to favs
                if (bibleDb.toggleFavorite(prior_ver_id)) {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                break;
        }
        // Runs after every branch, including unmatched ids, and is followed by the reload and
        // sheet dismissal.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * The transition is overridden before super.onBackPressed finishes the activity, and speech is
     * stopped first so it does not outlast the screen.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopSpeech();
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu for a verse row. It reads the id, number, text and mark from the
     * row's bound TextViews, and builds three share strings, one for each target format
     * appHelper.buildShareText accepts here. It then dispatches on the menu item. Favorite and
     * mark changes restart loader 112 so the rows redraw.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout listItemView = (RelativeLayout) info.targetView;
        TextView fav_id_holder = listItemView.findViewById(R.id.ver_id);
        TextView ver_num = listItemView.findViewById(R.id.ver_numero);
        TextView ver_text = listItemView.findViewById(R.id.ver_texto);
        TextView ver_mark = listItemView.findViewById(R.id.ver_mark);
        TextView ver_bis = listItemView.findViewById(R.id.ver_bis);
        String mark = String.valueOf(ver_mark.getText());
        String ver_id = String.valueOf(fav_id_holder.getText());
        String verseNum = String.valueOf(ver_num.getText());
        String verseText = String.valueOf(ver_text.getText());
        String verseFB = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNum), verseNum, verseText);
        String verseOther = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNum), verseNum, verseText);
        String verseWhats = appHelper.buildShareText(context, "WA", bookName, String.valueOf(chapterNum), verseNum, verseText);

        switch (item.getItemId()) {
            case R.id.listen:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Listen");
                }
                speakVerse(verseText, verseNum);

                return true;
            case R.id.copy:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verseOther);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.note:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Notes");
                }
                notesDialog.show(Integer.parseInt(ver_id));
                return true;
            case R.id.fav:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Favorites");
                }
                // Add/Delete verse to favs
                if (bibleDb.toggleFavorite(ver_id)) {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Mark");
                }
                // The row's background is a ColorDrawable because getView always sets it with
                // setBackgroundColor. Its colour becomes the starting point of the animation.
                int colorPrior = ((ColorDrawable) listItemView.getBackground()).getColor();

                // An unmarked verse ("0") opens the colour sheet. A marked one is cleared at once:
                // setMark with 0, a fade to white, and a snackbar.
                if (mark.equals("0")) {
                    showMarkSheet(ver_id, position, colorPrior, verseNum, verseText);
                } else {
                    bibleDb.setMark(ver_id, 0);
                    appHelper.animateBackground(context, listItemView, colorPrior, colorWhite, 300, 0);
                    appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.share:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, verseOther);
                share.setType("text/plain");
                share = Intent.createChooser(share, getResources().getString(R.string.share));
                startActivity(share);
                return true;
            case R.id.face:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setQuote(verseFB);
                builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                ShareLinkContent linkedContent = builder.build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(linkedContent);
                return true;
            case R.id.whats:
                // The send intent is pinned to the messaging app's package and shown only when
                // appHelper reports it installed. A failed launch is swallowed and the item still
                // counts as handled.
                if (appHelper.isWhatsAppInstalled(context)) {
                    try {
                        if (tracker != null) {
                            tracker.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whats = new Intent();
                        whats.setAction(Intent.ACTION_SEND);
                        whats.setPackage("com.whatsapp");
                        whats.putExtra(Intent.EXTRA_TEXT, verseWhats);
                        whats.setType("text/plain");
                        startActivity(whats);
                        return true;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.share_as_img:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Menu", "Share with img");
                }
                Intent imgIntent = new Intent(context, PoblacionesAdelante.class);
                imgIntent.putExtra("ChapQuant", chapterCount);
                imgIntent.putExtra("v_text", verseText);
                imgIntent.putExtra("b_name", bookName);
                imgIntent.putExtra("v_number", Integer.parseInt(verseNum));
                imgIntent.putExtra("c_number", chapterNum);
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", imgBackground);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the screen and must run its steps in order. It sets up the action bar with a custom
     * title, reads preferences, possibly installs a shortcut and starts the ad chain. Then, with
     * extras present, it reads the chapter, adds a loading overlay, starts loader 112, opens
     * BibleDatabase and builds the header, the adapter, the buttons and the row handlers. The
     * filter, title click and swipe handlers are attached after that.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrambos_entendio);
        // context and activity both point at this instance and are used by the listeners and the
        // loader restarts below.
        context = this;
        activity = this;

        ActionBar actionbar = getSupportActionBar();
        appHelper.setupWindow(context, getWindow());
        menuLayout = findViewById(R.id.menuTop);
        adContainer = findViewById(R.id.adLayout);
        appHelper.setupActivity(this);
        imgBackground = appHelper.getBackgroundId(context);

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            // Disable TOOLBAR default title
            actionbar.setDisplayShowTitleEnabled(false);
            // Inflate custom action bar view
            final View customNav = LayoutInflater.from(this).inflate(R.layout.hesbon_celestial, null);
            // Get custom title
            titleView = customNav.findViewById(R.id.toolbar_title);

            actionbar.setCustomView(customNav);
            actionbar.setDisplayShowCustomEnabled(true);
        }

        // These preferences are read once per instance, so changes take effect only through
        // recreate or a new launch.
        prefs = appHelper.getPreferences(context);
        version = appHelper.getBibleVersion(context);
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int shorcutInstalled = prefs.getInt("ShorcutInstalled", 0);

        // The open count lives in HonrandoleEntraron and grows with each creation. From the second
        // open on, a shortcut is offered when the stored "ShorcutInstalled" version differs from
        // appHelper's current one and installation is possible.
        HonrandoleEntraron.openCount++;
        // Lets add shortcut
        if (HonrandoleEntraron.openCount >= 2 && shorcutInstalled != appHelper.getShortcutVersion(context)) {
            if (appHelper.canInstallShortcut(context)) {
                appHelper.installShortcut(context, tracker);
            }
        }

        if (tracker != null) {
            tracker.trackScreen(this, "Verses");
        }

        LinearLayout mFooter = findViewById(R.id.footer);
        LinearLayout mLayout = findViewById(R.id.contenido);

        // Ads load only when online and neither the no-banner nor the purchased flag is set.
        // Provider 0 empties the container, hides the footer and removes the content padding
        // before still calling the Facebook loader. Provider 1 starts there too, 2 starts with
        // AdMob native and 3 loads the web banner directly.
        if (appHelper.isOnline(context)) {
            if (!noBanner && !isPurchased) {
                // Load banners
                int banner_pref = appHelper.getAdsProvider(this);
                switch (banner_pref) {
                    case 0:
                        // Remove Admob containers
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            mFooter.setVisibility(View.GONE);
                            mLayout.setPadding(0, 0, 0, 0);
                        }
                        loadFacebookBanner();
                        break;
                    case 1:
                        loadFacebookBanner();
                        break;
                    case 2:
                        loadAdmobNative();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                }
            }
        }

        // Applied whether or not the device is online, so users without ads never see the empty
        // footer space.
        if (noBanner || isPurchased) {
            mFooter.setVisibility(View.GONE);
            mLayout.setPadding(0, 0, 0, 0);
        }

        colorWhite = getResources().getColor(R.color.colorWhite);
        colorBlack = getResources().getColor(R.color.colorBlack);
        colorMark = getResources().getColor(R.color.colorMark);
        colorPrimary = getResources().getColor(R.color.colorPrimary);
        colorYellow = getResources().getColor(R.color.colorYellow);

        // Applies the stored night-mode setting, MODE_NIGHT_NO by default.
        AppCompatDelegate.setDefaultNightMode(modType);

        // Check for extras
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNum = extras.getInt("Chap");
            verseNum = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // A daily launch records this chapter under "last" plus the book name, stores
            // "lastBook", and cancels the notification with TambienGeneracion.NOTIFICATION_ID.
            if (dailyFlag == 1) {
                // Register last read chapter
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNum));
                editor.putInt("lastBook", bookId);

                editor.apply();

                // Close possible open notification
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(TambienGeneracion.NOTIFICATION_ID);
                }
            }

            // Verses
            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            // A white RelativeLayout with a large indeterminate progress bar, 100 by 100 and
            // centred, is laid over the whole content view. It covers the screen until
            // onLoadFinished makes it invisible.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            final ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pb.setIndeterminate(true);
            // The same progress bar is also registered as the list's empty view. setEmptyView only
            // records the view and does not add it to the list, so it can still be placed inside
            // loadingLayout.
            verseList.setEmptyView(pb);

            // Now add the ProgressBar to the main content
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(100, 100);
            relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(pb, relParams);
            // And the whole thing to the main screen
            ViewGroup mainUI = findViewById(android.R.id.content);
            mainUI.addView(loadingLayout);

            // The loader is started before BibleDatabase is opened. onCreateLoader only needs
            // bookId and chapterNum, which are already set.
            LoaderManager.getInstance(this).initLoader(112, null, this);

            bibleDb = new BibleDatabase(this);
            bibleDb.open();

            titleView.setText(bookName + " " + chapterNum);
            bookIndex = bibleDb.getBookIndex(bookId);

            LinearLayout headerHolder = new LinearLayout(this);
            headerHolder.setOrientation(LinearLayout.VERTICAL);
            // This is a new TextView to add at the start of the ListView
            TextView headerView = new TextView(this);
            headerView.setText(bookName + " " + chapterNum);
            // A positive font size gives the header fontSize + 13 (20 becomes 33). Otherwise it
            // uses 34.
            headerView.setTextSize((fontSize > 0) ? fontSize + 13 : 34);
            headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
            headerView.setPadding(appHelper.dpToPx(context, 15f), appHelper.dpToPx(context, 15f), 0, appHelper.dpToPx(context, 15f));
            headerView.setGravity(Gravity.START);

            // A fresh LinearLayout has no layout params yet, so the else branch normally runs.
            // AbsListView.LayoutParams are used because the holder becomes a list header.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerHolder.getLayoutParams();
            // Set the width
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            headerHolder.setPadding(0, appHelper.dpToPx(context, 10f), 0, 0);
            headerHolder.setLayoutParams(layoutParams);
            headerHolder.addView(headerView);
            // The header is added as not selectable and sits at list position 0, so verse rows
            // start at position 1.
            verseList.addHeaderView(headerHolder, null, false);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chapterPicker.show(bookId, chapterCount, bookName);
                }
            });

            // Instantiate the verses adapter and set it to the ListView
            verseAdapter = new VerseAdapter(this, R.layout.benjamin_hacen, null, verseColumns, verseViewIds, 0) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled, so every branch below sets its visibility, colour and
                    // typeface explicitly. Otherwise a reused view would keep a heading, highlight
                    // or italic from another verse.
                    View view = super.getView(position, convertView, parent);
                    TextView ver_id = view.findViewById(R.id.ver_id);
                    TextView currentTextView = view.findViewById(R.id.ver_texto);
                    TextView textPos = view.findViewById(R.id.ver_numero);
                    TextView ver_text_mark = view.findViewById(R.id.ver_mark);
                    TextView ver_text_bis = view.findViewById(R.id.ver_bis);
                    TextView ver_text_com = view.findViewById(R.id.ver_com);
                    TextView ver_text_note = view.findViewById(R.id.ver_nota);
                    TextView ver_text_head = view.findViewById(R.id.ver_head);

                    ImageView ver_menu = view.findViewById(R.id.ver_menu);
                    ImageView share_fb = view.findViewById(R.id.share_fb);

                    String v_text = String.valueOf(currentTextView.getText());
                    // The verse text is stored with HTML markup, and the bound text is re-rendered
                    // as styled text.
                    currentTextView.setText(Html.fromHtml(v_text));
                    ver_menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    share_fb.setColorFilter(getResources().getColor(R.color.colorFB));

                    String ver_mark = String.valueOf(ver_text_mark.getText());
                    String ver_bis = String.valueOf(ver_text_bis.getText());

                    // The verse number and id columns must hold integers.
                    final int verseNumber = Integer.parseInt(textPos.getText().toString());
                    // The database id of the verse, captured for this row's note click listener.
                    final int noteVerse = Integer.parseInt(ver_id.getText().toString());
                    final String shareFbText = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNum), String.valueOf(verseNumber), v_text);

                    // Headings, commentary and notes are each gated by a string resource equal to
                    // "1". Each is looked up per row by book index, chapter and verse number.
                    if (getResources().getString(R.string.headers).equals("1")) {
                        String ver_head = bibleDb.getHeading(bookIndex, chapterNum, verseNumber);

                        if (ver_head != null) {
                            ver_text_head.setVisibility(View.VISIBLE);
                            ver_text_head.setText(ver_head);
                            if (fontSize > 0) {
                                ver_text_head.setTextSize(fontSize + 3);
                            }
                        } else {
                            ver_text_head.setVisibility(View.GONE);
                        }
                    } else {
                        ver_text_head.setVisibility(View.GONE);
                    }

                    // Commentary shows only when the resource enables it, the verse has one and
                    // showComments is true. It is rendered from HTML with CommentMovementMethod
                    // handling touches on the text.
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        ver_text_com.setMovementMethod(CommentMovementMethod.getInstance());
                        String ver_com = bibleDb.getComment(bookIndex, chapterNum, verseNumber);
                        // if there is a comment show it
                        if (ver_com != null && showComments) {
                            ver_text_com.setVisibility(View.VISIBLE);
                            ver_text_com.setText(Html.fromHtml(ver_com));
                            if (fontSize > 0) {
                                ver_text_com.setTextSize(fontSize - 4);
                            }
                        } else {
                            ver_text_com.setVisibility(View.GONE);
                        }
                    } else {
                        ver_text_com.setVisibility(View.GONE);
                    }

                    if (getResources().getString(R.string.notary).equals("1")) {
                        String ver_note = bibleDb.getNote(bookIndex, chapterNum, verseNumber);
                        if (ver_note != null && showNotes) {
                            ver_text_note.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is shown. For a stored note
                            // "abc|def", the row shows "abc".
                            ver_text_note.setText(ver_note.split("\\|")[0]);
                            if (fontSize > 0) {
                                ver_text_note.setTextSize(fontSize - 4);
                            }
                        } else {
                            ver_text_note.setVisibility(View.GONE);
                        }
                    } else {
                        ver_text_note.setVisibility(View.GONE);
                    }

                    // On a daily launch, the target verse gets the primary background with a white
                    // text, yellow number and icon highlight, but only while it is unmarked. A
                    // user mark takes precedence over the highlight.
                    if (dailyFlag == 1 && (verseNumber == verseNum) && ver_mark.equals("0")) {
                        view.setBackgroundColor(colorPrimary);
                        currentTextView.setTextColor(colorWhite);
                        textPos.setTextColor(colorYellow);
                        ver_menu.setColorFilter(colorYellow);
                        share_fb.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        view.setBackgroundColor(colorWhite);
                        currentTextView.setTextColor(colorBlack);
                        textPos.setTextColor(colorPrimary);
                        ver_menu.setColorFilter(colorPrimary);
                        share_fb.setColorFilter(getResources().getColor(R.color.colorFB));
                        // ver_mark must be numeric. 0 means unmarked and gives white. 1 maps to
                        // the default mark colour, and any other value is used directly as the
                        // stored colour integer.
                        int markColor = Integer.parseInt(ver_mark);
                        if (markColor == 1) {
                            markColor = colorMark;
                        }
                        view.setBackgroundColor(ver_mark.equals("0") ? colorWhite : markColor);
                    }

                    // A bis value of "1" sets the verse text in italics.
                    if (ver_bis.equals("1")) {
                        currentTextView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        currentTextView.setTypeface(null, Typeface.NORMAL);
                    }

                    // With a positive font size, the number is fontSize + 2 and the text is
                    // fontSize. With 18, for example, the number is 20, a heading 21 and a
                    // commentary or note 14.
                    if (fontSize > 0) {
                        textPos.setTextSize(fontSize + 2);
                        currentTextView.setTextSize(fontSize);
                    }

                    // With numbers hidden, the number is made invisible rather than removed, so
                    // the text keeps its alignment and the verse's actions still read it.
                    if (!showNumbers) {
                        textPos.setVisibility(View.INVISIBLE);
                    }

                    // New listeners are attached on each bind, so a recycled view always acts on
                    // the verse it currently shows.
                    ver_text_note.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            notesDialog.show(noteVerse);
                        }
                    });

                    // The per-row menu icon opens the same context menu as a long press.
                    // registerForContextMenu on the list is what makes that menu available.
                    ver_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openContextMenu(view);
                        }
                    });

                    share_fb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tracker != null) {
                                tracker.trackEvent(context, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                            builder.setQuote(shareFbText);
                            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                    "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            ShareLinkContent linkedContent = builder.build();
                            ShareDialog shareDialog = new ShareDialog(EstosElisur.this);
                            shareDialog.show(linkedContent);
                        }
                    });
                    return view;
                }
            };

            verseList.setAdapter(verseAdapter);

            // With the header at position 0, verse n sits at position n for chapters numbered from
            // 1, so verse 7 scrolls to position 7. The call is posted so it runs after the list
            // has been laid out.
            if (verseNum != 0) {
                verseList.post(new Runnable() {
                    public void run() {
                        verseList.setSelection(verseNum);
                    }
                });
            }

            ImageView home = findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent home = new Intent(EstosElisur.this, GobernadoresCuando.class);
                    startActivity(home);
                }
            });

            // Set next-previous
            ImageView prev = findViewById(R.id.prev);
            ImageView next = findViewById(R.id.next);

            // The previous arrow is greyed on book 1 chapter 1, and the next arrow on the last
            // chapter of book bookTotal, the same end stops navigateChapter checks.
            prev.setColorFilter(
                    bookId == 1 && chapterNum.equals(1)
                            ? getResources().getColor(R.color.colorGray)
                            : getResources().getColor(R.color.colorPrimary));
            next.setColorFilter(
                    bookId == bookTotal && chapterNum.equals(chapterCount)
                            ? getResources().getColor(R.color.colorGray)
                            : getResources().getColor(R.color.colorPrimary));

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("prev");
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("next");
                }
            });

            // The sound button reads the chapter from the adapter's current cursor, which during a
            // search is the filtered result.
            soundButton = findViewById(R.id.sound);
            soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakChapter(verseAdapter.getCursor());
                }
            });

            // Setup Comments button & its onClick listener
            commentsButton = findViewById(R.id.comments);
            // When the commentaries resource is "0", the button is hidden and gets no listener.
            // The notes button follows the same rule with the notary resource.
            if (getResources().getString(R.string.commentaries).equals("0")) {
                commentsButton.setVisibility(View.GONE);
            } else {
                commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                commentsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleComments();
                    }
                });
            }

            notesButton = findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")) {
                notesButton.setVisibility(View.GONE);
            } else {
                // Setup Notes button & its onClick listener
                notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                notesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleNotes();
                    }
                });
            }

            // Setup Numbers button & its onClick listener
            numbersButton = findViewById(R.id.numbers);
            numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
            numbersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleNumbers();
                }
            });

            // Setup Font button & its onClick listener
            ImageView textButton = findViewById(R.id.text);
            textButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tracker != null) {
                        tracker.trackEvent(context, "Chapter", "Click", "Font");
                    }
                    fontDialog.show(verseNum, bookId, chapterNum, chapterCount, bookName, dailyFlag);
                }
            });

            // Enables long-press menus on verse rows. onCreateContextMenu and
            // onContextItemSelected handle them.
            registerForContextMenu(verseList);

            // A tap on an unmarked verse opens the colour sheet. A tap on a marked one clears its
            // mark immediately. Either way, loader 112 restarts so the row's stored mark is
            // re-read.
            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    RelativeLayout listItemView = view.findViewById(R.id.ver_holder);
                    TextView fav_id_holder = listItemView.findViewById(R.id.ver_id);
                    TextView ver_mark = listItemView.findViewById(R.id.ver_mark);
                    TextView ver_text = listItemView.findViewById(R.id.ver_texto);
                    TextView ver_num = listItemView.findViewById(R.id.ver_numero);
                    String ver_id = String.valueOf(fav_id_holder.getText());
                    String mark = String.valueOf(ver_mark.getText());
                    String verseText = String.valueOf(ver_text.getText());
                    String verseNum = String.valueOf(ver_num.getText());
                    // The full row view's background, set by getView, supplies the colour the
                    // animation starts from.
                    int colorPrior = ((ColorDrawable) view.getBackground()).getColor();

                    if (mark.equals("0")) {
                        showMarkSheet(ver_id, position, colorPrior, verseNum, verseText);
                    } else {
                        bibleDb.setMark(ver_id, 0);
                        appHelper.animateBackground(context, listItemView, colorPrior, colorWhite, 300, dailyFlag);
                        appHelper.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, EstosElisur.this);
                }
            });
        }

        // Filters the chapter for submitted searches. An empty constraint keeps the adapter's
        // current cursor. Two or more characters run searchVerses over this book and chapter. A
        // single character reloads the full chapter, so "a" shows every verse while "ab" searches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                Cursor cursor = null;

                if (constraint == null || constraint.length() == 0) {
                    // show all
                    cursor = verseAdapter.getCursor();

                } else if (constraint.length() > 1) {
                    cursor = bibleDb.searchVerses(bookId, chapterNum, constraint.toString());
                } else {
                    cursor = bibleDb.getVerses(bookId, chapterNum);
                }
                return cursor;
            }
        });

        // A tap on the toolbar title opens the chapter picker for the current book, the same as
        // tapping the list header.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterPicker.show(bookId, chapterCount, bookName);
            }
        });

        // Swipes on the list show or hide the top menu (down and up) and change chapter (left goes
        // forward, right goes back), through the same navigateChapter paths as the arrows.
        verseList.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeDown() {
                menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                menuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }
        });
    }

    /**
     * Builds the per-verse menu. It hides notes when the notary resource is "0", shows the
     * messaging item only when that app is installed, retitles the favorite item when the verse is
     * already a favorite, and picks the mark or unmark title from the row colour.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.achaico_acaya, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem comment = menu.findItem(R.id.note);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout listItemView = (RelativeLayout) info.targetView;
        TextView fav_id_holder = listItemView.findViewById(R.id.ver_id);
        String ver_id = String.valueOf(fav_id_holder.getText());

        if (getResources().getString(R.string.notary).equals("0")) {
            comment.setVisible(false);
        }

        if (appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        if (bibleDb.isFavorite(ver_id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        int colorPrior = ((ColorDrawable) listItemView.getBackground()).getColor();

        // The row counts as unmarked only when its background equals colorWhite. The
        // daily-highlighted verse, on the primary colour, therefore shows the unmark title.
        mark.setTitle((colorPrior == colorWhite) ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));
    }

    /**
     * Inflates two menu resources into one menu with group dividers. It wires the search action
     * view to this activity's query callbacks and renames the comment, note and number items to
     * their hide variants while each is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater commonMenu = getMenuInflater();
        commonMenu.inflate(R.menu.podras_conviene, menu);
        commonMenu.inflate(R.menu.teraphim_comieren, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The hint names the current book and chapter, because the search covers only this
        // chapter.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNum + "...");

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem comm = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem nums = menu.findItem(R.id.numbers);

        if (showComments) {
            comm.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        if (showNotes) {
            note.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        if (showNumbers) {
            nums.setTitle(getResources().getString(R.string.hide_num));
        }

        // Expanding search sets searching and greys the sound button, which blocks speech.
        // Collapsing clears both and restarts loader 112, so the unfiltered chapter replaces any
        // search result.
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        if (tracker != null) {
                            tracker.trackEvent(context, "Chapter", "Click", "Search");
                        }
                        searching = true;
                        soundButton.setColorFilter(getResources().getColor(R.color.colorGray));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searching = false;
                        soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                        LoaderManager.getInstance(activity).restartLoader(112, null, EstosElisur.this);
                        return true;
                    }
                });

        return true;
    }

    /**
     * Releases speech, every ad view that may have been created and the database before the
     * activity goes away.
     */
    @Override
    public void onDestroy() {
        stopSpeech();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }

        if (unifiedNativeAdView != null) {
            unifiedNativeAdView.destroy();
        }

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (webBanner != null) {
            webBanner.destroy();
        }

        // Views are removed only after each ad object has been destroyed, so the container holds
        // no ad views once the activity is gone.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (mediaView != null) {
            mediaView.removeAllViews();
        }
        bibleDb.close();
        super.onDestroy();
    }

    /**
     * Top-menu actions either open another screen, reuse this activity's toggles, dialogs and
     * speech, or fall back to the superclass for unhandled items such as Up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, GobernadoresCuando.class);
                startActivity(intent);
                return true;
            case R.id.favorites:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, ConsejoMujer.class);
                startActivity(intent);
                return true;
            case R.id.chapters:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterPicker.show(bookId, chapterCount, bookName);
                return true;
            case R.id.notes:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, JusticiaPotestad.class);
                startActivity(intent);
                return true;
            case R.id.highlighted:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, PostrandoseEntonces.class);
                startActivity(intent);
                return true;
            case R.id.comen:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Show comments");
                }
                toggleComments();
                return true;
            case R.id.note:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Show notes");
                }
                toggleNotes();
                return true;
            case R.id.menu_ads:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, CorazonInmunda.class);
                startActivity(intent);
                return true;
            case R.id.text_size:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Text size");
                }
                fontDialog.show(verseNum, bookId, chapterNum, chapterCount, bookName, dailyFlag);
                return true;
            case R.id.menu_settings:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, DebajoNuestros.class);
                startActivity(intent);
                return true;
            case R.id.listen:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Listen");
                }
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.numbers:
                if (tracker != null) {
                    tracker.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
                }
                toggleNumbers();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * stopSpeech shuts the engine down on every pause, so speech lives only between onResume and
     * onPause. The web banner is paused only while online, matching the check in onResume.
     */
    @Override
    public void onPause() {
        stopSpeech();
        if (appHelper.isOnline(this)) {
            if (webBanner != null) {
                webBanner.onPause();
            }
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Resumes ad views, then builds a new speech engine from the audio preferences. The locale
     * defaults to the tts_lang resource, and an optional stored voice is also read.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (admobBanner != null) {
            admobBanner.resume();
        }

        if (appHelper.isOnline(this)) {
            if (webBanner != null) {
                webBanner.onResume();
            }
        }

        // The audio settings are read from the default shared preferences, not from the prefs
        // object used elsewhere in this class.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        language = sharedPref.getString("pref_audio_lang", getString(R.string.tts_lang));
        String voices_list = sharedPref.getString("pref_audio_voices", null);

        speechRate = sharedPref.getInt("pref_audio_speed", 0);
        pitch = sharedPref.getInt("pref_audio_voice", 0);
        // The results are kept as doubles and narrowed to float when handed to the engine.
        speechRate = (speechRate == 0) ? 1.1d : (float) speechRate / 10.000f;
        pitch = (pitch == 0) ? 0.8d : (float) pitch / 10.000f;

        // The engine package is named explicitly. The listener is attached right after
        // construction, before onInit reports success, and ttsReady stays false until it does.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        // Language and pitch are applied first. The rate is applied last, after
                        // any stored voice, inside the same try block.
                        tts.setLanguage(new Locale(language));
                        tts.setPitch((float) pitch);
                        // Stored voice format: name;locale;quality;latency;requiresNetwork;[features]
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voices_list != null && voices_list.contains(";")) {
                            // A stored voice is applied only from API 21 and only when the string
                            // contains ";". For a value such as "v;es_ES;400;200;false;[a,b]", the
                            // locale becomes es / ES, quality 400, latency 200, no network and the
                            // features {a, b}.
                            String[] voice_details = voices_list.split(";");
                            String[] localLang = voice_details[1].split("_");
                            // The sixth field must be bracketed. substring drops its first and
                            // last characters before splitting on commas.
                            String[] featuresStr = voice_details[5].substring(1, voice_details[5].length() - 1).split(","); // Remove [] from array and split features;
                            Set<String> features = new HashSet<>(Arrays.asList(featuresStr));

                            // A name containing "male" adds the feature "male". The "female" test
                            // runs only when that first test fails.
                            if (voice_details[0].contains("male")) {
                                features.add("male");
                            } else if (voice_details[0].contains("female")) {
                                features.add("female");
                            }

                            // Quality and latency must parse as integers. A malformed stored
                            // string throws from the parsing, which the NullPointerException catch
                            // does not cover.
                            Voice voice = new Voice(voice_details[0], new Locale(localLang[0], localLang[1]), Integer.parseInt(voice_details[2]), Integer.parseInt(voice_details[3]), Boolean.parseBoolean(voice_details[4]), features);

                            tts.setVoice(voice);
                        }
                        tts.setSpeechRate((float) speechRate);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");

        speechListener = new SpeechListener();
        tts.setOnUtteranceProgressListener(speechListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopSpeech();
        super.onStop();
    }

    /**
     * A submitted query marks the screen as searching and runs the adapter's filter. The
     * FilterQueryProvider set in onCreate supplies the resulting cursor.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searching = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * The chapter number is passed in the selection slot and the book id in the sort-order slot of
     * the query on PusieronApariencia.CONTENT_URI, not as SQL clauses. Every restartLoader(112,
     * ...) re-reads the current fields.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = PusieronApariencia.CONTENT_URI;
        // Return the newly created CursorLoader
        return new CursorLoader(this, baseUri, null, String.valueOf(chapterNum), null, String.valueOf(bookId));
    }

    /**
     * Returning false leaves typing to the search view's default handling. Filtering happens only
     * on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Detaching the cursor here keeps the adapter from holding one the loader is about to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        verseAdapter.swapCursor(null);
    }

    /**
     * Progress callbacks arrive only for utterances queued with an utterance id. Only onDone acts:
     * it restores the sound button's primary tint once one of those utterances finishes.
     */
    public class SpeechListener extends UtteranceProgressListener {
        @Override
        public void onStart(String s) {
        }

        @Override
        public void onError(String s) {
        }

        @Override
        public void onDone(String s) {
            // The tint change is posted to the UI thread because speech progress callbacks do not
            // run on it.
            runOnUiThread(new Runnable() {
                public void run() {
                    soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }
}
