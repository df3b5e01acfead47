/*
 * Shows one Bible verse as a styled image card, lets the user share that card as a picture, and
 * fills an ad area below it. onCreate reads the verse from the launching intent, from saved state,
 * or from the database's default verse, draws it, and starts the ad chain picked by the helper's
 * ads provider. The ad loaders fall back to one another when a network is off or fails, share the
 * adAttempt counter, and once it passes six they switch to a web page banner. Share buttons ask
 * for storage permission first, and the EasyPermissions callbacks finish the share using the
 * stored request code. onSaveInstanceState writes the verse under the same keys as the intent
 * extras, so one read path serves both sources.
 */
package biblia.reina.valera.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Displays the verse clicked by user in an image
 */
public class PoblacionesAdelante extends BaseActivity
        implements EasyPermissions.PermissionCallbacks {

    /**
     * Shared singleton used for screen and event tracking; the null checks around it elsewhere
     * never fire for a final field set at construction.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    /**
     * Shared helper singleton behind network checks, ad settings, bitmap saving, text sizing and
     * navigation used across the activity.
     */
    private final AppHelper utils = AppHelper.INSTANCE;
    private AdView bannerAdView;
    private UnifiedNativeAdView admobAdView;
    /**
     * Verse fields are filled once in onCreate and then read by the title, the share file name,
     * the click listeners, the reload button and onSaveInstanceState.
     */
    private String verseText;
    private String bookName;
    /**
     * Read from the "ref" extra or saved state; when it is null or empty, onBackPressed opens
     * GobernadoresCuando before finishing.
     */
    private String referrer;
    private String title;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    private int backgroundId;
    /**
     * Set only when neither extras nor saved state exist and the verse came from the database, so
     * the reload button then starts a fresh instance without passing the current verse.
     */
    private boolean fromDefaultVerse;
    /**
     * Counts fallback steps across all ad loaders, starting at 1; each loader checks it is at most
     * 6 before trying its network and otherwise goes to loadWebBanner, which is what ends the
     * chain.
     */
    private int adAttempt = 1;
    /**
     * Base name for the saved share image, built in onCreate from the package name and the verse
     * numbers.
     */
    private String shareName;
    private RelativeLayout verseImageLayout;
    private LinearLayout adContainer;
    /**
     * Holds this activity so anonymous listeners and helper calls can pass a Context without
     * writing PoblacionesAdelante.this.
     */
    private Context context;
    /**
     * Kept so onPause and onDestroy can remove the pending layout task from the ad container's
     * queue.
     */
    private Runnable layoutRunnable;
    private LinearLayout facebookAdView;
    private NativeAd facebookNativeAd;
    private NativeAdLayout facebookAdLayout;
    private NativeAdListener facebookAdListener;
    private com.facebook.ads.MediaView facebookIconView;
    private com.facebook.ads.MediaView facebookMediaView;
    /**
     * Base size passed to computeTextSize in onCreate; the layout runnable later overwrites it
     * from the ad container's height.
     */
    private int textSize;
    private WebView iframeView;
    private MediaView admobMediaView;
    /**
     * Layout inflated for an AdMob native ad; starts at the 150 to 190 dp choice and may be
     * replaced by the layout runnable before the load callback reads it.
     */
    private int admobLayoutId;
    /**
     * Layout inflated for a Facebook native ad, chosen the same way as admobLayoutId and read
     * inside onAdLoaded.
     */
    private int facebookLayoutId;


    /**
     * Tries a Facebook native ad; if the app is missing, the network is switched off or there is
     * no ad container, it counts an attempt and hands over to loadAdmobNative at once.
     */
    private void loadFacebookNative() {

        if (adAttempt <= 6) {
            final boolean facebookInstalled = utils.isFacebookInstalled(this);
            if (!facebookInstalled || !HonrandoleEntraron.facebookAdsEnabled || adContainer == null) {
                incrementAttempt();
                loadAdmobNative();
                return;
            }

            // A new NativeAd is created on each call, so the field always refers to the latest
            // request that onDestroy must release.
            facebookNativeAd = new NativeAd(this, getString(R.string.fb_native));

            facebookAdListener = new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The view is unregistered before binding so the ad's previous click
                    // registration does not stay attached to an older view.
                    if (facebookNativeAd != null) {
                        facebookNativeAd.unregisterView();

                        // Show the native ad container
                        facebookAdLayout = findViewById(R.id.native_banner_ad_container);
                        // The Facebook ad goes into its own container, not into adContainer, which
                        // the AdMob and banner paths use.
                        facebookAdLayout.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(PoblacionesAdelante.this);
                        // Inflate the Ad view.
                        facebookAdView = (LinearLayout) inflater.inflate(facebookLayoutId, facebookAdLayout, false);

                        // Inflating with attachToRoot false returns the inflated view itself,
                        // which is then added by hand so it can be bound below.
                        if (facebookAdView != null && facebookAdLayout != null) {
                            facebookAdLayout.addView(facebookAdView);

                            LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                            facebookIconView = facebookAdView.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                            TextView nativeText = facebookAdView.findViewById(R.id.native_ad_body);
                            facebookMediaView = facebookAdView.findViewById(R.id.native_ad_media);
                            Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);

                            // Set the Text.
                            nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                            nativeText.setText(facebookNativeAd.getAdBodyText());
                            nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());


                            // Create the AdChoices view
                            AdOptionsView adOptionsView = new AdOptionsView(
                                    PoblacionesAdelante.this, facebookNativeAd, facebookAdLayout);
                            adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(15);

                            // Emptied first so repeated loads leave a single AdChoices icon in the
                            // container.
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);


                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(facebookIconView);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeText);
                            clickableViews.add(nativeAdCallToAction);

                            // Register the clickable views of the native ad.
                            facebookNativeAd.registerViewForInteraction(facebookAdView, facebookMediaView, facebookIconView, clickableViews);

                        }
                    } else {
                        // This branch goes to AdMob without counting an attempt, unlike onError
                        // below.
                        tracker.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                        adContainer.removeView(facebookAdView);
                        loadAdmobNative();
                    }

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A load error counts one attempt and passes control to loadAdmobNative, which
                    // may come back here while the counter stays at 6 or below.
                    tracker.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                    adContainer.removeView(facebookAdView);
                    incrementAttempt();
                    loadAdmobNative();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    tracker.trackEvent(context, "Facebook", "Native", "Click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Empty
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Empty
                }
            };


            // Load the Native Ad
            facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                    .withAdListener(facebookAdListener)
                    .build());
        } else {
            // Reached once more than six attempts have been made across all loaders.
            loadWebBanner();
        }
    }

    /**
     * Converts the screen width to dp for an anchored adaptive banner; for example 1080 px at
     * density 3.0 gives 360 dp, truncated to an int.
     */
    private AdSize createAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthFloat = outMetrics.widthPixels / density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidthFloat);
    }

    /**
     * The only place adAttempt grows; every fallback that counts a failure goes through here.
     */
    private void incrementAttempt() {
        adAttempt += 1;
    }

    /**
     * Renders the given view to a bitmap, saves it through the helper, and opens the system
     * chooser with the image attached; if saving returns no Uri, nothing is shared.
     */
    private void shareImage(View view, boolean scale, String actionShare) {
        Bitmap bitmap = utils.getBitmapFromView(view);
        // The empty string and the final true are passed straight to the helper; title, verse text
        // and shareName describe the saved picture.
        Uri uri = utils.saveImage(context, bitmap, scale, title, verseText, shareName, "", true);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

            String instaPackageName = "com.instagram.android";
            String facebookPackageName = "com.facebook.katana";
            String facebookLitePackageName = "com.facebook.lite";
            String facebookMsgPackageName = "com.facebook.orca";
            String facebookAndroidPackageName = "com.facebook.android";
            String whatsappPackageName = "com.whatsapp";

            // "ig", "wp" and "fb" pin the intent to one app when it is installed; any other value,
            // such as "all" from the general share button, leaves the package unset so the chooser
            // lists every app that accepts images.
            switch (actionShare) {
                case "ig":
                    // If the user choose to share to IG, load the instagram
                    if (utils.isInstagramInstalled(context)) {
                        try {
                            // Share to Instagram
                            if (tracker != null) {
                                tracker.trackEvent(context, "After", "Share image", "Instagram");
                            }
                            // setPackage only changes the intent and never starts an activity, so
                            // this catch does not run; startActivity happens after the switch.
                            intent.setPackage(instaPackageName);
                        } catch (ActivityNotFoundException ex) {
                            // Fall back to the chooser
                        }
                    }

                    break;
                case "wp":
                    // If the user choose to share to WhatsApp, load the whatsapp
                    if (utils.isWhatsAppInstalled(context)) {
                        try {
                            // Share to WhatsApp
                            if (tracker != null) {
                                tracker.trackEvent(context, "After", "Share image", "Whatsapp");
                            }
                            intent.setPackage(whatsappPackageName);
                        } catch (ActivityNotFoundException ex) {
                            // Fall back to the chooser
                        }
                    }

                    break;
                case "fb":
                    // If the user choose to share to Facebook, load the facebook
                    if (utils.isFacebookInstalled(context)) {
                        // Share to Facebook
                        if (tracker != null) {
                            tracker.trackEvent(context, "After", "Share image", "Facebook");
                        }
                        // Packages are checked in a fixed order, and the first one installed wins;
                        // if none match, the intent stays open to all apps.
                        if (utils.isPackageInstalled(context, facebookPackageName)) {
                            intent.setPackage(facebookPackageName);
                        } else if (utils.isPackageInstalled(context, facebookMsgPackageName)) {
                            intent.setPackage(facebookMsgPackageName);
                        } else if (utils.isPackageInstalled(context, facebookAndroidPackageName)) {
                            intent.setPackage(facebookAndroidPackageName);
                        } else if (utils.isPackageInstalled(context, facebookLitePackageName)) {
                            intent.setPackage(facebookLitePackageName);
                        }
                    }

                    break;
            }
            // The chooser wraps the intent even when a package is set, and a pinned package limits
            // the targets to that app.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

        }
    }

    /**
     * Tries an AdMob ad: with AdMob enabled and a container present, helper type 1 selects a
     * native ad and any other type a banner; with AdMob off it counts an attempt and goes to
     * Facebook.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempt <= 6) {
            //------------------------------------------------------------------------------------------
            //  Load the native ads
            //------------------------------------------------------------------------------------------
            if (HonrandoleEntraron.admobAdsEnabled && adContainer != null) {
                if (utils.getAdmobType(context) == 1) {
                    AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native))
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                // OnUnifiedNativeAdLoadedListener implementation.
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflated with no parent, so the new view is added to
                                    // adContainer by hand after binding.
                                    admobAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(admobLayoutId, null);
                                    bindAdmobNativeAd(unifiedNativeAd, admobAdView);
                                    adContainer.addView(admobAdView);
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // A failed native load counts an attempt and tries an AdMob
                                    // banner next, not Facebook.
                                    adContainer.removeView(admobAdView);
                                    tracker.trackEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                                    incrementAttempt();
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
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                                    .build())
                            .build();

                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    // The shared location, when known, is attached to the request; otherwise it is
                    // sent without one.
                    Location location = HonrandoleEntraron.userLocation;
                    if (location != null) {
                        adRequest.setLocation(location);
                    }
                    adLoader.loadAd(adRequest.build());
                } else {
                    // This switch to the banner does not count an attempt.
                    loadAdmobBanner();
                }
            } else {
                incrementAttempt();
                loadFacebookNative();
            }
        } else {
            // With both networks off, the counter rises by one on each hop between loadAdmobNative
            // and loadFacebookNative; from 1 it reaches 7 after six hops, and the next call lands
            // here.
            loadWebBanner();
        }
    }

    /**
     * Create a dialog for the permission
     */
    private PermissionRequest createPermissionDialog(int tag, String permission) {
        // The request code passed as tag comes back in onPermissionsGranted or onPermissionsDenied
        // and decides which share target runs; the rationale and button texts come from string
        // resources.
        PermissionRequest.Builder builder = new PermissionRequest.Builder(this, tag, permission);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }

    /**
     * Links each asset view to the ad and fills it; setNativeAd runs last, after every asset view
     * is registered and filled.
     */
    private void bindAdmobNativeAd(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        admobMediaView = adView.findViewById(R.id.admobnativead_media);

        adView.setMediaView(admobMediaView);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Without an icon, use the first image of the ad, if any.
        if (ad.getIcon() == null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        // Hide the body and the call to action when the ad has none.
        if (ad.getBody() == null) {
            // INVISIBLE rather than GONE keeps the body's space, so the layout does not shift
            // between ads with and without text.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }


        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }


        // The media view shows the ad's main image or video, scaled to fit inside it without
        // cropping.
        admobMediaView.setMediaContent(ad.getMediaContent());
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        adView.setNativeAd(ad);
    }

    /**
     * Places an adaptive AdMob banner in adContainer; when AdMob is off or the container is
     * missing it goes to Facebook without counting an attempt.
     */
    private void loadAdmobBanner() {
        if (adAttempt <= 6) {
            if (!HonrandoleEntraron.admobAdsEnabled || adContainer == null) {
                loadFacebookNative();
                return;
            }
            bannerAdView = new AdView(getApplicationContext());
            bannerAdView.setAdSize(createAdSize());
            bannerAdView.setAdUnitId(context.getString(R.string.admob_banner));
            adContainer.setGravity(Gravity.CENTER);

            AdRequest.Builder adRequest = new AdRequest.Builder();
            Location location = HonrandoleEntraron.userLocation;
            if (location != null) {
                adRequest.setLocation(location);
            }

            // The banner is added to the container before it loads, so it takes its place in the
            // layout as soon as content arrives.
            adContainer.addView(bannerAdView);
            bannerAdView.loadAd(adRequest.build());
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // On failure the empty banner is removed, an attempt is counted and Facebook
                    // is tried next.
                    adContainer.removeView(bannerAdView);
                    tracker.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                    incrementAttempt();
                    loadFacebookNative();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {
                    tracker.trackEvent(context, "Admob", "Banner", "Click");
                }

                @Override
                public void onAdClosed() {
                    tracker.trackEvent(context, "Admob", "Banner", "Closed");
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            loadWebBanner();
        }
    }

    /**
     * Last fallback: shows a web page banner in the layout's WebView, only when the device is
     * online and the view exists; otherwise the ad area stays empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner () {
        final boolean isNetworkConnected = utils.isOnline(this);
        if (isNetworkConnected) {
            iframeView = findViewById(R.id.iframe_view);
            if (iframeView != null) {

                iframeView.setVisibility(View.VISIBLE);

                int sdk = Build.VERSION.SDK_INT;
                // Hardware layers from KitKat on, software layers on older versions.
                if (sdk >= Build.VERSION_CODES.KITKAT) {
                    iframeView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    iframeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = iframeView.getSettings();
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are enabled per WebView only on Lollipop and later.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(iframeView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                iframeView.setWebViewClient(new WebViewClient() {

                    // Hand web and market links over to the helper instead of the web view
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView iframeView, String url) {

                        // Returning true stops the WebView from loading the link itself after the
                        // helper opens it; other schemes return false and load inside the view.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            utils.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }

                });
                String packageName = getPackageName();
                // The address is the server string, then "a/", then the package name and
                // ".banner.html"; for package biblia.reina.valera.audio the path ends in
                // a/biblia.reina.valera.audio.banner.html.
                iframeView.loadUrl(getResources().getString(R.string.server_url) + "a/" + packageName + ".banner.html");
            }
        }
    }

    /**
     * Routes the base class's back handling to onBackPressed and reports it as handled.
     */
    @Override
    public boolean handleBack () {
        onBackPressed();
        return true;
    }

    /**
     * Handles the buttons of the screen
     */
    public void afterClick (View view) {
        Intent intent;
        // The clicked view's id chooses the action; the navigation cases also set a transition
        // that is applied after the switch.
        int id = view.getId();
        // 0: no transition, 1: fade, 2: slide
        int transition = 0;
        switch (id) {
            case R.id.btn_reload:
                // Reload the activity with a new verse.
                intent = new Intent(PoblacionesAdelante.this, PoblacionesAdelante.class);
                // CLEAR_TOP lets the new instance replace this one, and finish below closes the
                // current one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Pass all the parameters to the current activity
                if (!fromDefaultVerse) {
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    // The background comes from the helper rather than from the backgroundId
                    // field.
                    intent.putExtra("imgBg", utils.getBackgroundId(context));

                }

                startActivity(intent);
                finish();
                transition = 1;
                break;
            case R.id.bibleName:
            case R.id.imgVerse:
                intent = new Intent(PoblacionesAdelante.this, GobernadoresCuando.class);
                startActivity(intent);
                transition = 2;
                break;
            case R.id.btn_share:
                // Sharing needs the storage permission; when it is missing, the request code
                // identifies the target so the permission callbacks can finish the share.
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "all");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;

            case R.id.btn_face:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "fb");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;

            case R.id.btn_whats:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;
            case R.id.btn_ig:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;

        }

        // Applied after startActivity so the new screen opens with the chosen animation; case 0
        // keeps the default.
        switch (transition) {
            case 1:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case 2:
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Called by EasyPermissions after a refusal; the share still goes ahead for the same target,
     * with scale set to false.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        tracker.trackEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    /**
     * Called by EasyPermissions once the storage permission is given; each request code resumes
     * its share target with scale false, while a share with the permission already held uses true.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        tracker.trackEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed () {

        // Without a referrer the verse list screen is opened, clearing activities above it, before
        // this one finishes; with a referrer, finishing returns to the previous screen.
        if (referrer == null || referrer.equals("")) {
            Intent intent = new Intent(PoblacionesAdelante.this, GobernadoresCuando.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before anything else because the helper calls and ad loaders below read context.
        this.context = this;

        // Pick the layout by the API level.
        int officialSdk = Build.VERSION.SDK_INT;
        int layoutId;
        // Devices before Lollipop get a separate layout; both must contain the view ids looked up
        // below.
        if (officialSdk < Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.profeta_siervo;
        } else {
            layoutId = R.layout.limpiare_corazon;
        }
        setContentView(layoutId);
        verseImageLayout = findViewById(R.id.verseImg);
        ActionBar actionBar = getSupportActionBar();

        utils.setupWindow(context, getWindow());

        BienaventuradoOriente verseTitle = findViewById(R.id.verseTitle);
        TextView verseCount = findViewById(R.id.verseNumber);
        TextView packageName = findViewById(R.id.pkgName);
        adContainer = findViewById(R.id.afterAds);
        packageName.setText(context.getPackageName());
        admobLayoutId = R.layout.cordero_estuvieron;
        facebookLayoutId = R.layout.coronas_trillo;
        // textSize is set twice here, so 15 is the value computeTextSize receives below.
        textSize = 12;

        textSize = 15;

        if (actionBar != null) {
            actionBar.hide();
        }

        // Track the screen
        if (tracker != null) {
            tracker.trackScreen(this, "After");
        }


        SharedPreferences prefs = utils.getPreferences(context);
        // Ads load only when the device is online, no purchase is recorded and the "noBanner"
        // preference is off.
        final boolean isPurchased = prefs.getBoolean("isPurchased", false);
        final boolean noAd = prefs.getBoolean("noBanner", false);
        final boolean networkConnection = utils.isOnline(context);

        // If the settings are enable and the network is working,
        // load the ads
        if (networkConnection && !noAd && !isPurchased) {

            // Provider 2 starts with an AdMob native ad, 1 with Facebook, 0 empties the container
            // and then starts with Facebook, and 3 goes straight to the web banner; any other
            // value loads no ad.
            int adsLibrary = utils.getAdsProvider(this);
            switch (adsLibrary) {
                case 2:
                    loadAdmobNative();
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 0:

                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }


        }

        //------------------------------------------------------------------------------------------
        // Get the extra that we send from the last activity
        //------------------------------------------------------------------------------------------
        Bundle bundle = this.getIntent().getExtras();
        // Intent extras are read first, saved state only when there are none, and the database
        // default verse otherwise.
        if (bundle != null) {
            verseText = bundle.getString("v_text");
            bookName = bundle.getString("b_name");
            verseNumber = bundle.getInt("v_number");
            chapterNumber = bundle.getInt("c_number");
            bookId = bundle.getInt("b_id");
            chapterCount = bundle.getInt("ChapQuant");
            backgroundId = bundle.getInt("imgBg");
            referrer = bundle.getString("ref");

        } else if(savedInstanceState != null) {

            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");

        } else {
            fromDefaultVerse = true;
            // open the default verse
            BibleDatabase bibleDatabase = new BibleDatabase(context);
            bibleDatabase.open();
            // List positions are read as 0 verse number, 1 book id, 2 chapter, 3 book name and 4
            // text; an empty list leaves the fields at null and 0.
            ArrayList<String> verses = bibleDatabase.getDefaultVerse();
            if (verses.size() > 0) {
                verseNumber = Integer.parseInt(verses.get(0));
                chapterNumber = Integer.parseInt(verses.get(2));
                bookName = verses.get(3);
                verseText = verses.get(4);
                bookId = Integer.parseInt(verses.get(1));
                chapterCount = bibleDatabase.getChapterCount(bookId);
                backgroundId = utils.getBackgroundId(context);
            }
            bibleDatabase.close();
        }
        String backupVerse = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
        // The numbers are joined with no separator; book 1, chapter 12, verse 3 gives the package
        // name followed by "_1123".
        shareName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        verseImageLayout.setBackground(utils.getBackgroundDrawable(context, backgroundId));

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        verseImageLayout.startAnimation(fadeIn);

        final String txt = "\"" + verseText + "\"";
        // For book "Juan", chapter 3 and verse 16 the title is "Juan 3:16"; it is the reference
        // line and is passed to the share helper.
        title = (bookName + " " + chapterNumber + ":" + verseNumber);

        // The helper derives the size in sp from the base size and the quoted text.
        verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, utils.computeTextSize(textSize, txt));
        verseTitle.setText(txt);
        verseCount.setText(title);

        // Listener from the title
        verseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the verse text and the reference line open the verse in the reader with the
                // same arguments.
                utils.openVerse(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Listener from the small desc in top
        verseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.openVerse(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Once the ad container is laid out, pick the ad layouts and text size by its height
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Height in dp; for example 170 dp falls in the second band and gives text size 12
                // with the same layouts set in onCreate.
                int height = utils.pxToDp(context, adContainer.getHeight());

                // Bands are 150 or less, 151 to 190, 191 to 200, and above 200; exactly 200 dp
                // picks the third band.
                if (height <= 150) {
                    textSize = 9;
                    admobLayoutId = R.layout.hermosura_contigo;
                    facebookLayoutId = R.layout.partio_alimento;
                } else if (height > 150 && height <= 190) {
                    textSize = 12;
                    admobLayoutId = R.layout.cordero_estuvieron;
                    facebookLayoutId = R.layout.coronas_trillo;
                } else if (height > 190 && height <= 200) {
                    textSize = 13;
                    admobLayoutId = R.layout.espanto_judios;
                    facebookLayoutId = R.layout.ruedas_liquidos;
                } else {
                    textSize = 17;
                    admobLayoutId = R.layout.septimo_nuevas;
                    facebookLayoutId = R.layout.engrandecio_plantasteis;
                }

            }
        });
    }

    /**
     * Releases every ad and web view that may have been created, removes the pending layout task,
     * and drops the Facebook references so the finished activity does not stay reachable through
     * them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobAdView != null) {
            admobAdView.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (iframeView != null) {
            iframeView.destroy();
        }
        if (admobMediaView != null) {
            admobMediaView.removeAllViews();
        }

        if (adContainer != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (facebookNativeAd != null) {
            // The Facebook ad is destroyed, unregistered and set to null here; nothing after this
            // point reads the field.
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (facebookIconView != null) {
            facebookIconView.destroy();
        }

        if (facebookMediaView != null) {
            facebookMediaView.destroy();
        }

    }

    /**
     * Pauses the web banner only while online, pauses the AdMob banner, and cancels the layout
     * task if it has not yet run.
     */
    @Override
    public void onPause () {

        final boolean isNetworkConnected = utils.isOnline(this);
        if (isNetworkConnected && iframeView != null) {
            iframeView.onPause();
        }
        if (bannerAdView != null) {
            bannerAdView.pause();
        }

        if (adContainer != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        super.onPause();
    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied with the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward the result to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Resumes the AdMob banner and, while online, the web banner, before the base class resumes.
     */
    @Override
    public void onResume () {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        final boolean isNetworkConnected = utils.isOnline(this);
        if (isNetworkConnected && iframeView != null) {
            iframeView.onResume();
        }

        super.onResume();
    }

    // Save the values
    @Override
    protected void onSaveInstanceState (Bundle icicle) {
        // Keys match the intent extras, so onCreate reads either source with the same names;
        // fromDefaultVerse is not stored.
        super.onSaveInstanceState(icicle);
        icicle.putInt("ChapQuant", chapterCount);
        icicle.putString("v_text", verseText);
        icicle.putString("b_name", bookName);
        icicle.putInt("v_number", verseNumber);
        icicle.putInt("c_number", chapterNumber);
        icicle.putInt("b_id", bookId);
        icicle.putInt("imgBg", backgroundId);
        icicle.putString("ref", referrer);
    }

}
