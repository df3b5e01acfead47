/*
 * Turns the day's verse into a notification. It reads the verse list from AppHelper and builds a
 * "book chapter:verse" title and a body rendered from HTML. On Android 8 and later it first makes
 * sure the "daily" channel exists. It then posts under a fixed id with a tap intent that reopens
 * the start screen.
 */
package biblia.reina.valera.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.HtmlCompat;

import java.util.ArrayList;

/**
 * Receives the daily alarm set by AppHelper.scheduleAlarm and posts the day's verse as
 * notification 3010. Tapping it opens the start with ExtraData "Daily", which leads the home
 * screen to that verse's image.
 */
public class TambienGeneracion extends BroadcastReceiver {
    static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL_ID = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Entries as getDailyVerse gives them: 1 text, 3 book name, 4 verse, 5 chapter.
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(context);
        // An empty list posts nothing; going on would make the get calls below throw
        // IndexOutOfBoundsException.
        if (daily.isEmpty()) {
            return;
        }
        // The order is book, chapter (entry 5), then verse (entry 4): entries "Juan", "3" and "16"
        // give "Juan 3:16".
        String title = daily.get(3) + " " + daily.get(5) + ":" + daily.get(4);
        // The verse text may carry HTML markup; legacy mode turns it into styled text for both the
        // short and the expanded view.
        CharSequence text = HtmlCompat.fromHtml(daily.get(1), HtmlCompat.FROM_HTML_MODE_LEGACY);

        // Channels exist only from API 26. Creating the same id on every alarm is harmless,
        // because the platform keeps a channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("ExtraData", "Daily");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras. FLAG_IMMUTABLE is required from API 31.
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true);
        // Posting under the same id each day replaces the previous day's notification instead of
        // stacking a new one.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
