package biblia.reina.valera.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * The application. It keeps the process-wide state the screens read: the chapter open count, the
 * ad network switches (strings admob_ads and facebook_ads, "1" = on), the last known coarse
 * location for ad requests and the number of screens opened.
 */
public class HonrandoleEntraron extends Application {
    /** Chapters opened in this process (EstosElisur counts them). */
    public static int openCount;
    public static boolean admobAdsEnabled;
    public static boolean facebookAdsEnabled;
    /** Last known coarse location, or null when that permission is not granted or none is known. */
    public static Location userLocation;
    private int clickCount;

    @Override
    public void onCreate() {
        super.onCreate();
        admobAdsEnabled = getString(R.string.admob_ads).equals("1");
        facebookAdsEnabled = getString(R.string.facebook_ads).equals("1");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Every screen of the app (a BaseActivity) counts once when it is created.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof BaseActivity) {
                    clickCount++;
                }
            }

            // The other lifecycle steps do not count.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Screens opened in this process, the home screen included. */
    public int getClickCount() {
        return clickCount;
    }
}
