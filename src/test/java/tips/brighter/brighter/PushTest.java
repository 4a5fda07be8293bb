/*
 * Sends push events to whatever services the manifest declares for their actions, then checks the
 * notifications and logs they leave. deliver resolves the service for an intent within this
 * package and runs its start command. message builds a messaging event from a title and an
 * optional url, and tap sends a notification's content intent and opens the screen it starts,
 * returning the URL that screen loads.
 */
package tips.brighter.brighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push events delivered, as the messaging service does, to the services the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void deliver(Intent event) throws Exception {
        // Limiting the lookup to this package resolves only this app's manifest; if no service
        // declares the action, declared is null and the test fails here.
        ResolveInfo declared = app.getPackageManager().resolveService(event.setPackage(app.getPackageName()), 0);
        Class<? extends Service> service = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);
        // startCommand runs onStartCommand with flags 0 and start id 1, which is where the service
        // base class dispatches the event.
        Robolectric.buildService(service, event).create().startCommand(0, 1);
    }

    private void message(String title, String url) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("title", title)
                .putExtra("message", "text of " + title);
        // The url extra is left out entirely when null, so the default-page path is tested with no
        // key rather than an empty value.
        deliver(url == null ? event : event.putExtra("url", url));
    }

    /** Taps the notification and returns the URL that the screen it opens loads. */
    private String tap(int id) throws Exception {
        notifications.getNotification(id).contentIntent.send();
        // The content intent starts the activity through the shadow application, so the next
        // started activity is the one the tap opened.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        return WebViewActivityTest.browser(screen).getLastLoadedUrl();
    }

    @Test
    public void messagesShowNotificationsThatOpenTheirPageWithIdsCyclingOneToFive() throws Exception {
        message("first", WebViewActivity.HISTORY_URL);
        Notification first = notifications.getNotification(1);
        assertEquals("first", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text of first", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WebViewActivity.HISTORY_URL, tap(1));

        message("second", null);
        // A message with no url opens the signup page.
        assertEquals(WebViewActivity.SIGNUP_URL, tap(2));

        // Messages 3 to 5 take ids 3, 4 and 5, and message 6 wraps back to id 1, replacing the
        // first notification, so five remain.
        for (int i = 3; i <= 6; i++) {
            message("message " + i, null);
        }
        assertEquals(5, notifications.size());
        assertEquals("message 6", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokenRefreshLogsNewToken() throws Exception {
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // The refresh handler logs this token; getInstance always returns one instance and
        // getToken the same token on every call, so the two match.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("notifications").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: " + token)));
    }
}
