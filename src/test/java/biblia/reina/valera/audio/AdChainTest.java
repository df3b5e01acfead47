/*
 * Drives the real screens under Robolectric with the ad provider forced through a shadow, then
 * judges the outcome from three sources. The AnalyticsTracker log lines containing " / Error: "
 * give the failed networks in order. The WebView's last loaded URL shows whether the web banner
 * was reached. Footer visibility and child counts show when ads are hidden. Each open clears the
 * log and idles the main looper for 10 s so every timed failure has fired. Settings, connectivity
 * and the enable flags are changed only for the test that needs them.
 */
package biblia.reina.valera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ads: the chain of networks in the footer of the chapter screen (EstosElisur) and of the verse
 * image screen (PoblacionesAdelante), the footer hidden by "noBanner"/"isPurchased", and the home
 * screen's interstitial. The ad provider is a string; the test picks it through a shadow of
 * AppHelper.getAdsProvider. The served Audience Network fails here ~500 ms after a load, the
 * Google Mobile Ads stand-in at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdChainTest.Provider.class, instrumentedPackages = "biblia.reina.valera.audio.AppHelper")
public class AdChainTest {
    /**
     * The page the chain falls back to once every network has failed; both screens must end on it.
     */
    private static final String BANNER = "http://127.0.0.1:8080/a/biblia.reina.valera.audio.banner.html";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The ad provider setting, as the test sets it. */
    @Implements(AppHelper.class)
    public static class Provider {
        /**
         * Static, so each shadow instance Robolectric creates reads the value the test last set;
         * setUp resets it from the resources before every test.
         */
        static int provider;

        @Implementation
        protected int getAdsProvider(Context context) {
            return provider;
        }
    }

    @Before
    public void setUp() {
        // Restores the shipped provider, because eachProviderStartsTheChainThatEndsInTheWebBanner
        // leaves it at 3.
        Provider.provider = Integer.parseInt(app.getString(R.string.ads_provider));
        // Audience Network is only tried when a Facebook app is installed.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
    }

    private Activity open(boolean chapter) {
        Activity screen;
        // Without clearing, failures() would also count the attempts logged by the previous
        // screen.
        ShadowLog.clear();
        if (chapter) {
            Intent intent = new Intent(app, EstosElisur.class).putExtra("Book", 43).putExtra("Chap", 3)
                    .putExtra("Ver", 16).putExtra("ChapQuant", 21).putExtra("BookName", "Juan").putExtra("Daily", 0);
            screen = Robolectric.buildActivity(EstosElisur.class, intent).setup().get();
        } else {
            screen = Robolectric.buildActivity(PoblacionesAdelante.class).setup().get();
        }
        // Six attempts of about 500 ms at most come to roughly 3 s of simulated time, well inside
        // the 10 s idled here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return screen;
    }

    private static String bannerUrl(Activity screen) {
        // The chapter screen and the image screen keep their banner in WebViews with different
        // ids.
        WebView web = screen.findViewById(screen instanceof EstosElisur ? R.id.iframe_banner : R.id.iframe_view);
        // Null when the WebView never loaded anything, which the offline and no-banner checks rely
        // on.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The networks that failed, in order ("Facebook", "Admob"). */
    private static List<String> failures() {
        List<String> failed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            if (item.msg.contains(" / Error: ")) {
                // Takes the text between "Event: " and the first " / ": "Event: Facebook / Error:
                // …" yields "Facebook".
                failed.add(item.msg.substring("Event: ".length(), item.msg.indexOf(" / ")));
            }
        }
        return failed;
    }

    @Test
    public void eachProviderStartsTheChainThatEndsInTheWebBanner() {
        // 0 and 1 start with Facebook, 2 with AdMob; six failed attempts, then the web banner.
        // 3 is the web banner at once.
        String[] first = {"Facebook", "Facebook", "Admob", null};
        for (boolean chapter : new boolean[]{true, false}) {
            for (int provider = 0; provider < 4; provider++) {
                Provider.provider = provider;
                Activity screen = open(chapter);
                List<String> failed = failures();
                // Providers 0 to 2 log six failures before the banner; provider 3 goes to the
                // banner without logging any.
                assertEquals(provider == 3 ? 0 : 6, failed.size());
                assertEquals(first[provider], failed.isEmpty() ? null : failed.get(0));
                assertEquals(BANNER, bannerUrl(screen));
            }
        }
    }

    @Test
    public void aNetworkSwitchedOffCountsAsAnAttempt() {
        for (boolean chapter : new boolean[]{true, false}) {
            // Facebook's turns still use up attempts but log nothing, so only four of the six
            // attempts show as failures.
            HonrandoleEntraron.facebookAdsEnabled = false;
            Activity screen = open(chapter);
            assertEquals(4, failures().size());
            assertFalse(failures().contains("Facebook"));
            assertEquals(BANNER, bannerUrl(screen));

            // With both networks off, no failure is logged, yet the chain still ends on the web
            // banner.
            HonrandoleEntraron.admobAdsEnabled = false;
            screen = open(chapter);
            assertEquals(0, failures().size());
            assertEquals(BANNER, bannerUrl(screen));
            // Admob is switched back on for the next round; Facebook is turned off again at the
            // top of the loop anyway.
            HonrandoleEntraron.admobAdsEnabled = true;
        }
    }

    @Test
    public void noBannerOrPurchaseHidesTheFooterAndOfflineLoadsNoAd() {
        for (String key : new String[]{"noBanner", "isPurchased"}) {
            // clear() first, so that each round has only the one key set.
            AppHelper.INSTANCE.getPreferences(app).edit().clear().putBoolean(key, true).commit();
            Activity chapter = open(true);
            assertEquals(View.GONE, chapter.findViewById(R.id.footer).getVisibility());
            assertNull(bannerUrl(chapter));
            Activity image = open(false);
            // The image screen hides its ads by adding no child views to afterAds.
            assertEquals(0, ((ViewGroup) image.findViewById(R.id.afterAds)).getChildCount());
            assertNull(bannerUrl(image));
            assertTrue(failures().isEmpty());
        }

        AppHelper.INSTANCE.getPreferences(app).edit().clear().commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline: the footer stays visible, but nothing loads and no
        // attempt is logged.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity chapter = open(true);
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.footer).getVisibility());
        assertNull(bannerUrl(chapter));
        assertNull(bannerUrl(open(false)));
        assertTrue(failures().isEmpty());
    }

    @Test
    public void homeLoadsItsInterstitialAfterSevenSecondsAndDropsItWithTheScreen() throws Exception {
        // The field is private, so it is read by reflection on each activity instance.
        Field interstitial = GobernadoresCuando.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        ActivityController<GobernadoresCuando> home = Robolectric.buildActivity(GobernadoresCuando.class).setup();
        // Idling 6.9 s and then 0.2 s more brackets the 7 s delay: the ad is still absent just
        // before and present just after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertNull(interstitial.get(home.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(interstitial.get(home.get()));
        home.pause().stop().destroy();

        // A screen closed before the 7 s loads none.
        home = Robolectric.buildActivity(GobernadoresCuando.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.pause().stop().destroy();
        // Idling past the 7 s mark after destroy shows that the delayed load was dropped along
        // with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(interstitial.get(home.get()));
    }
}
