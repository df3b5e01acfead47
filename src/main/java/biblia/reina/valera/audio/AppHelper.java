/*
 * Gathers the helpers every screen calls through the single INSTANCE: text shaping for the
 * version, opening chapters and web pages, device checks, the settings, the daily verse with its
 * repeating alarm, the verse image, the pinned shortcut, the rating promo and the exit
 * interstitial. State is shared in three places: the "BiblePreferences" file (daily0 to daily7,
 * the running flags, the shortcut version and the exit count), the default preferences (the alarm
 * time) and this object's fields (the Random and the last loaded interstitial). loadInterstitial
 * must run before showExitAd for an ad to be shown; otherwise exits just close the app.
 * getDailyVerse opens and closes its own BibleDatabase.
 */
package biblia.reina.valera.audio;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The helpers the screens share: messages, animations, sizes, sharing, opening chapters and
 * pages, the daily verse and its alarm, the verse image, the shortcut, the promo, the exit ad and
 * the settings kept in strings and in the "BiblePreferences" file.
 */
public final class AppHelper {
    /**
     * Only instance, as the constructor is private, so the Random and the interstitial field are
     * shared by every screen.
     */
    public static final AppHelper INSTANCE = new AppHelper();
    private static final String TAG = "AppHelper";
    /**
     * The package name is appended to this prefix, so the link points at this app's own listing.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    /** Plain placeholder backgrounds of the verse image, by background id. */
    private static final int[] BACKGROUNDS = {
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5};
    /** Width in pixels of a verse image saved with scale set. */
    private static final int IMAGE_WIDTH = 1080;
    /**
     * Number of values in a daily verse, and so of the keys daily0 to daily7 it is cached under.
     */
    private static final int DAILY_ENTRIES = 8;
    private final Random random = new Random();
    /**
     * Last ad made by loadInterstitial; null until then, and showExitAd reads it.
     */
    private InterstitialAd interstitialAd;

    private AppHelper() {
    }

    // ---- messages, animations and sizes ----

    /** Shows a Snackbar on view; length is "LONG" or "SHORT". */
    public void showSnackbar(Context context, View view, String message, String length) {
        // Any length other than exactly "LONG", e.g. "long", gives the short duration; context is
        // not used.
        Snackbar.make(view, message,
                length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fades the view's background colour from one colour to another over duration ms, played
     * once and then repeated repeat more times.
     */
    public void animateBackground(Context context, final View view, int fromColor, int toColor,
                                  int duration, int repeat) {
        // ArgbEvaluator blends alpha, red, green and blue separately, so the int colours are not
        // interpolated as plain numbers.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        // A repeat of 2 plays the fade three times, each restarting from fromColor;
        // ValueAnimator.INFINITE (-1) never stops.
        animator.setRepeatCount(repeat);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Fades the view in over duration ms. */
    public void animateView(View view, int duration) {
        // Starts fully transparent, so an already visible view drops to invisible before fading
        // in; the view's own alpha property is not changed.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
    }

    /**
     * applyDimension multiplies by the screen density and the result is rounded: 16 dp at density
     * 2.75 gives 44 px.
     */
    public int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public int pxToDp(Context context, int px) {
        // Inverse of dpToPx, rounded: 44 px at density 2.75 gives 16 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The list's row at an adapter position: the child shown there, or a new row when off screen. */
    public View getViewByPosition(int position, ListView list) {
        // With first visible 5 and four children, last is 8: position 7 gives child 2, position 9
        // asks the adapter.
        int first = list.getFirstVisiblePosition();
        int last = first + list.getChildCount() - 1;
        if (position < first || position > last) {
            // A row built here reuses no view and is not attached to the list, so changing it
            // changes nothing on screen.
            return list.getAdapter().getView(position, null, list);
        }
        return list.getChildAt(position - first);
    }

    // ---- text ----

    /**
     * The version's text style, from R.string.bible_version: "upper" shows book names and verses
     * in capitals, any other value shows them as stored.
     */
    public String getBibleVersion(Context context) {
        return context.getString(R.string.bible_version);
    }

    /** A book name or verse text in the style of the version (see getBibleVersion). */
    public String formatText(String text, String version) {
        if (version.equals("upper")) {
            // Upper-cases by Spanish rules whatever the phone's language, e.g. "génesis" becomes
            // "GÉNESIS"; the test on "upper" is exact and case sensitive.
            return text.toUpperCase(new Locale("es"));
        }
        return text;
    }

    /** The digits of a text, e.g. "3:" gives "3". */
    public String extractNumber(String text) {
        // Removes every run of non-digits, so "12a3" gives "123" and a text with no digit gives an
        // empty string.
        return text.replaceAll("\\D+", "");
    }

    /** Colours every marker in the text, e.g. the block shown before a marked book name. */
    public CharSequence colorizeMarker(String text, String marker, int color) {
        SpannableString span = new SpannableString(text);
        int at = text.indexOf(marker);
        while (at >= 0) {
            // Each match needs its own span object, because setting one span again only moves it
            // to the new range.
            span.setSpan(new ForegroundColorSpan(color), at, at + marker.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so matches never overlap: marker
            // "**" in "***" colours only the first two characters.
            at = text.indexOf(marker, at + marker.length());
        }
        return span;
    }

    /**
     * Share text of a verse. "FB": "✝ Book chapter:verse" and the quoted verse (the link goes in
     * the share content). "WA" and "Other": also the app name and the store link.
     */
    public String buildShareText(Context context, String type, String bookName, String chapter,
                                 String verse, String text) {
        // Book "Juan", chapter "3", verse "16" and text T give "✝ Juan 3:16", a blank line, then T
        // in double quotes.
        String share = "\u271d " + bookName + " " + chapter + ":" + verse + "\n\n\"" + text + "\"";
        if (type.equals("FB")) {
            return share;
        }
        // Any type other than exactly "FB" reaches this line, so an unknown type gets the full
        // text with the link.
        return share + "\n\n" + context.getString(R.string.app_name) + "\n\n"
                + STORE_URL + context.getPackageName();
    }

    /** Text size in sp of the verse image's text: the longer the text, the smaller. */
    public float computeTextSize(int baseSize, String text) {
        // With base 18: up to 80 characters give 30, 81 to 160 give 26, 161 to 280 give 22, longer
        // texts 18.
        int length = text.length();
        if (length <= 80) {
            return baseSize + 12;
        } else if (length <= 160) {
            return baseSize + 8;
        } else if (length <= 280) {
            return baseSize + 4;
        }
        return baseSize;
    }

    // ---- opening screens and pages ----

    /** Opens the chapter screen at a verse; daily is 1 when it is opened for the daily verse. */
    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse,
                          int chapterCount, int daily) {
        // All extras are ints except BookName, a String; no FLAG_ACTIVITY_NEW_TASK is set, so
        // context has to be an activity for startActivity to work.
        Intent intent = new Intent(context, EstosElisur.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app on the device handles the
        // link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the app's store page. */
    public void rateApp(Context context) {
        openUrl(context, STORE_URL + context.getPackageName());
    }

    /** "str" (store) and "vid" (video) pages are shown when their string is set. */
    public boolean isFeatureEnabled(Context context, String type) {
        // An empty string turns the page off; its content is not checked otherwise.
        return !featureUrl(context, type).isEmpty();
    }

    public void openFeature(Context context, String type) {
        openUrl(context, featureUrl(context, type));
    }

    private String featureUrl(Context context, String type) {
        // Only "str" picks the store string; every other type, not just "vid", picks the video
        // string.
        return context.getString(type.equals("str") ? R.string.str_url : R.string.vid_url);
    }

    // ---- device state ----

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data; only the exception tells an absent package from a
            // present one.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** True when one of the Facebook apps is installed (needed by Audience Network and sharing). */
    public boolean isFacebookInstalled(Context context) {
        // Checked in this order, stopping at the first package found.
        return isPackageInstalled(context, "com.facebook.katana")
                || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android")
                || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, e.g. in flight mode.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** True when the media volume is under a third of its maximum. */
    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Integer division: with a maximum of 15 the limit is 5, so 4 is low and 5 is not; a
        // maximum under 3 gives a limit of 0 and never reports low.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
    }

    /** Gives the status bar the app's primary colour. */
    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists from Lollipop (API 21); older devices keep their own status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    /** The volume keys set the media volume, which the speech uses. */
    public void setupActivity(Activity activity) {
        // Without this, while nothing plays, the volume keys would change another stream such as
        // the ringer.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    // ---- settings ----

    /** The "BiblePreferences" file. */
    public SharedPreferences getPreferences(Context context) {
        // Private mode; BibleDatabase writes "bookTotal" to a file of the same name, so both share
        // one store.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** First ad network of the chain (R.string.ads_provider): 0 and 1 Facebook, 2 AdMob, 3 web. */
    public int getAdsProvider(Context context) {
        // parseInt throws NumberFormatException unless the string is a whole number, e.g. "2".
        return Integer.parseInt(context.getString(R.string.ads_provider));
    }

    /** AdMob format (R.string.admob_type): 1 native, any other value the banner. */
    public int getAdmobType(Context context) {
        // The same parse rule as getAdsProvider applies to this string.
        return Integer.parseInt(context.getString(R.string.admob_type));
    }

    /** Time of the daily verse until one is chosen in the settings, "HH:mm". */
    public String getDefaultVerseTime() {
        // Two-digit hour and minute, the same form scheduleAlarm stores.
        return "08:00";
    }

    /** The start marks the app running; exiting marks it stopped. */
    public void setAppRunning(Context context, boolean running) {
        // apply updates memory at once and writes to disk later, so shouldFinish sees the new
        // value straight away.
        getPreferences(context).edit().putBoolean("appRunning", running).apply();
    }

    /** True once the app was exited: the home screen then finishes itself. */
    public boolean shouldFinish(Activity activity) {
        // A key never written reads as true, so a first start never finishes; after showExitAd
        // stores false this is true until setAppRunning(true).
        return !getPreferences(activity).getBoolean("appRunning", true);
    }

    /** Records whether the home screen is running. */
    public void setActivityRunning(boolean running, Context context) {
        getPreferences(context).edit().putBoolean("activityRunning", running).apply();
    }

    /** Logs a start of the app, with its run number. */
    public void logStartup(Context context, AnalyticsTracker tracker, String source) {
        // run is the stored numRun plus one (4 when numRun is 3, 1 when none is stored); numRun is
        // read here but not written.
        int run = getPreferences(context).getInt("numRun", 0) + 1;
        tracker.trackEvent(context, "Startup", source, "Run " + run);
    }

    // ---- daily verse ----

    /**
     * The day's verse, the same all day: 0 chapter count, 1 text, 2 book id, 3 book name,
     * 4 verse, 5 chapter, 6 day (yyyyMMdd), 7 background id. A new day draws a new random verse
     * and keeps it in the preferences. Empty when the database gives no verse.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Locale.US keeps Western digits whatever the phone's language, so two calls on the same
        // day give equal strings.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ArrayList<String> daily = new ArrayList<>();
        // The stored day is entry 6; when it equals today the eight cached entries come back
        // without opening the database, so the verse changes only when the device's date does.
        if (today.equals(prefs.getString("daily6", ""))) {
            for (int i = 0; i < DAILY_ENTRIES; i++) {
                // A missing key reads as an empty string, so the list always has eight entries on
                // this path.
                daily.add(prefs.getString("daily" + i, ""));
            }
            return daily;
        }
        // Opened only on a new day, and closed below whether or not a verse was found.
        BibleDatabase bibleDb = new BibleDatabase(context);
        bibleDb.open();
        // getDefaultVerse: verse number, book id, chapter, book name, text.
        ArrayList<String> verse = bibleDb.getDefaultVerse();
        // An empty result stores nothing, so the next call tries the database again and the list
        // returned now is empty.
        if (verse.size() > 0) {
            // Entry 0 needs a second query: the chapter count of the drawn verse's book, from the
            // book id parsed from its text.
            daily.add(String.valueOf(bibleDb.getChapterCount(Integer.parseInt(verse.get(1)))));
            // The database order is remapped: entry 1 is the text at index 4, entry 4 the verse
            // number at index 0, entry 5 the chapter at index 2.
            daily.add(verse.get(4));
            daily.add(verse.get(1));
            daily.add(verse.get(3));
            daily.add(verse.get(0));
            daily.add(verse.get(2));
            daily.add(today);
            // A new random background each day, kept with the verse so its image stays the same
            // all day.
            daily.add(String.valueOf(getBackgroundId(context)));
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < DAILY_ENTRIES; i++) {
                editor.putString("daily" + i, daily.get(i));
            }
            editor.apply();
        }
        bibleDb.close();
        return daily;
    }

    /**
     * Sets a repeating alarm at time ("hour:minute"), every count units ("day" gives days),
     * delivered to the app's receiver class named receiver. The time is kept as "HH:mm" under
     * timeKey in the default preferences, where the settings show it.
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String unit,
                              String receiver, int count, String timeKey) {
        // time needs both parts as whole numbers: "8:5" works and is kept as "08:05", while "08"
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        // unit "day" becomes TimeUnit.DAYS, so count 1 gives 86,400,000 ms; a unit with no
        // matching TimeUnit name throws IllegalArgumentException.
        long interval = TimeUnit.valueOf(unit.toUpperCase(Locale.ROOT) + "S").toMillis(count);
        // Today's date at the given time in the device's time zone, with seconds and milliseconds
        // cleared.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // A time already past today first rings one interval later.
        if (start.getTimeInMillis() <= System.currentTimeMillis()) {
            // With a one-day interval, 08:00 set at 09:00 first rings tomorrow at 08:00; a time
            // equal to now also counts as past.
            start.setTimeInMillis(start.getTimeInMillis() + interval);
        }

        Intent intent = new Intent();
        // receiver is a simple class name resolved in this class's package, so it has to name a
        // receiver class there.
        intent.setClassName(context, AppHelper.class.getPackage().getName() + "." + receiver);
        // requestCode together with the receiver makes the alarm's identity: scheduling again with
        // both unchanged replaces the earlier alarm instead of adding one. FLAG_IMMUTABLE is
        // required for apps targeting Android 12 and later.
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time; the system may batch repeating
        // alarms and deliver them a little late.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), interval, pending);

        // Kept as two-digit "HH:mm" with Western digits, whatever form time was given in.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(timeKey, String.format(Locale.US, "%02d:%02d", hour, minute)).apply();
    }

    // ---- verse image ----

    /** A background id for the verse image, drawn at random. */
    public int getBackgroundId(Context context) {
        // Uniform over indices 0 to 4 of BACKGROUNDS; context is not used.
        return random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        // backgroundId must be an index of BACKGROUNDS, as stored under daily7; any other value
        // throws ArrayIndexOutOfBoundsException.
        return ContextCompat.getDrawable(context, BACKGROUNDS[backgroundId]);
    }

    /** The view drawn into a bitmap of its size. */
    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG through MediaStore, in Pictures (or Pictures/folder), named
     * fileName.jpg, and returns its Uri (null when it could not be saved). scale saves it
     * IMAGE_WIDTH px wide; replace first deletes an earlier image of that name.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean scale, String title,
                         String description, String fileName, String folder, boolean replace) {
        if (scale) {
            // The height keeps the aspect ratio in integer arithmetic: 540 × 960 becomes 1080 ×
            // 1920, 720 × 1000 becomes 1080 × 1500.
            bitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH,
                    bitmap.getHeight() * IMAGE_WIDTH / bitmap.getWidth(), true);
        }
        ContentResolver resolver = context.getContentResolver();
        String name = fileName + ".jpg";
        if (replace) {
            // Each earlier image of that name is deleted by its own Uri.
            try (Cursor old = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
                // A null cursor deletes nothing; the match is on the name alone, so an image of
                // that name is deleted from any folder, not only from folder.
                while (old != null && old.moveToNext()) {
                    resolver.delete(ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old.getLong(0)), null, null);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists from Android 10 (Q); on older versions folder is not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, folder.isEmpty()
                    ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_PICTURES + "/" + folder);
        }
        // insert gives null when no row could be created, and nothing is written then.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 90 of 100; the try block closes the stream before the Uri is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Image not saved: " + name, e);
            return null;
        }
        return uri;
    }

    // ---- shortcut and promo ----

    /** Version of the home shortcut (R.string.shortcut_version); a new one is offered once. */
    public int getShortcutVersion(Context context) {
        // installShortcut stores this value under "ShorcutInstalled", so raising the resource
        // makes the stored one older than the current one.
        return Integer.parseInt(context.getString(R.string.shortcut_version));
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the start; once asked, this version is kept. */
    public void installShortcut(Context context, AnalyticsTracker tracker) {
        Intent start = new Intent(context, SplashActivity.class);
        // The platform refuses shortcut intents that carry no action.
        start.setAction(Intent.ACTION_MAIN);
        // The fixed id "start" makes every request refer to the same shortcut rather than adding
        // another.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "start")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(start)
                .build();
        // true means the launcher took the request, not that the user placed the shortcut; on
        // false nothing is stored or logged.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            int version = getShortcutVersion(context);
            getPreferences(context).edit().putInt("ShorcutInstalled", version).apply();
            tracker.trackEvent(context, "Shortcut", "Install", "Version " + version);
        }
    }

    /** Invites the user to rate the app in the store. */
    public void showPromoDialog(final AnalyticsTracker tracker, final Context context, Activity activity) {
        // The showing is logged before the dialog appears, the click only on the positive button;
        // the negative button only closes the dialog.
        tracker.trackEvent(context, "Promo", "Show", "Rate");
        // Built on activity, since a dialog needs an activity window; context is used for logging
        // and the store link.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promo_title)
                .setMessage(R.string.promo_text)
                .setPositiveButton(R.string.promo_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.trackEvent(context, "Promo", "Click", "Rate");
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.promo_no, null)
                .show();
    }

    // ---- exit ad ----

    /** Loads the home screen's Facebook interstitial; null when Facebook ads are switched off. */
    public InterstitialAd loadInterstitial(Context context) {
        // A null result leaves any earlier interstitial in the field.
        if (!HonrandoleEntraron.facebookAdsEnabled) {
            return null;
        }
        // Each call replaces the field with a new ad; loadAd only starts loading, and isAdLoaded
        // tells showExitAd whether it is ready.
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        return interstitialAd;
    }

    /**
     * Exits the app from the home screen (context). exitCount is the number of exits until the
     * interstitial is due ("exits", starting at R.string.exit_inter): at 1, when the ad is
     * loaded, it is shown and the count starts again; the home screen finishes itself when the
     * ad closes (shouldFinish). Otherwise the count goes down and the app closes at once.
     */
    public void showExitAd(int exitCount, Context context) {
        SharedPreferences prefs = getPreferences(context);
        // appRunning is cleared on every path, so shouldFinish is true afterwards, also while the
        // ad is on screen.
        setAppRunning(context, false);
        // context must be an Activity, or the cast at the end throws; finishAffinity closes it and
        // the activities below it in its task.
        if (exitCount > 1) {
            // For example 3 stores 2 and closes the app at once.
            prefs.edit().putInt("exits", exitCount - 1).apply();
        } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // The count restarts from R.string.exit_inter, which must hold a whole number.
            prefs.edit().putInt("exits", Integer.parseInt(context.getString(R.string.exit_inter))).apply();
            interstitialAd.show();
            // Returning without finishing leaves the home screen under the ad, to finish itself
            // after it, since appRunning is already false.
            return;
        }
        ((Activity) context).finishAffinity();
    }
}
