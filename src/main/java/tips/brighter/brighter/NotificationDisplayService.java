/*
 * Shows each Firebase data message as a system notification; tapping it opens a WebViewActivity at
 * the message's url. Notification IDs rotate through a small fixed range using a counter in the
 * default shared preferences, so once the range is used up, newer notifications replace older
 * ones.
 */
package tips.brighter.brighter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationDisplayService extends FirebaseMessagingService {
    public static String NOTIFICATION_TAG = "notification";
    public static int BASE_NOTIFICATION_ID = 1;
    public static int MAX_NOTIFICATION_COUNT = 5;

    @Override
    public void onMessageReceived(RemoteMessage inbound) {
        String from = inbound.getFrom();
        Map<String, String> data = inbound.getData();
        String title = data.get("title");
        String message = data.get("message");
        String url = data.get("url");
        Log.w(NOTIFICATION_TAG, "From: " + from);
        Log.w(NOTIFICATION_TAG, "Title: " + title);
        Log.w(NOTIFICATION_TAG, "Body: " + message);
        Log.w(NOTIFICATION_TAG, "Dest: " + url);
        // IDs cycle up from BASE_NOTIFICATION_ID: a count of 7 gives 1 + 7 % 5 = 3, so the sixth
        // notification reuses the first one's slot.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int count = prefs.getInt("notificationCount", 0);
        int notificationId = BASE_NOTIFICATION_ID + (count % MAX_NOTIFICATION_COUNT);
        prefs.edit().putInt("notificationCount", count + 1).commit();

        // A message without url leaves this extra null, and WebViewActivity then opens SIGNUP_URL.
        Intent resultIntent = new Intent(this, WebViewActivity.class);
        resultIntent.putExtra(WebViewActivity.EXTRA_URL, url);
        // The notification ID doubles as the request code, so each slot has its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the earlier extras in that slot with this url.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setTicker(title)
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true);
        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }
}
