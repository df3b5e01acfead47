/*
 * Fills static fields once when the process starts. Each ad switch is true only when its string
 * resource is exactly "1". The location is read from the network provider only if coarse location
 * is already granted. clickCount is an instance field that other code increments and reads through
 * getClickCount.
 */
package biblia.reina.valera.audio;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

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
    /** Screens opened in this process (each BaseActivity counts itself when created). */
    int clickCount;

    @Override
    public void onCreate() {
        super.onCreate();
        admobAdsEnabled = getString(R.string.admob_ads).equals("1");
        facebookAdsEnabled = getString(R.string.facebook_ads).equals("1");

        // getLastKnownLocation needs this permission. In the code shown, the location is read only
        // here, once per process.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Can be null when the provider has no last fix.
            userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /** Screens opened in this process, the home screen included. */
    public int getClickCount() {
        return clickCount;
    }
}
