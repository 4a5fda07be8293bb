/*
 * Bridge object that WebViewActivity exposes to page JavaScript as "Device"; its
 * @JavascriptInterface methods are the ones the page can call. It keeps the user ID, device token
 * and install ID in the linked activity's private preferences, where the activity's info dialog
 * reads them back, and keeps the user password in SecurePreferences stores. The install ID is also
 * cached in a static field, so after the first call every instance shares it whatever activity
 * they hold.
 */
package tips.brighter.brighter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.TimeZone;
import java.util.UUID;

public class JavascriptHandler {
    /**
     * Returns the install ID, creating a random UUID and committing it under deviceUuid only when
     * the preferences hold none; later calls reuse the static cache without reading preferences.
     * Synchronized so two first calls cannot produce different IDs.
     */
    public static synchronized String installId(Activity activity) {
        if (installId == null) {
            if (activity.getPreferences(Context.MODE_PRIVATE).contains("deviceUuid")) {
                installId = activity.getPreferences(Context.MODE_PRIVATE).getString("deviceUuid", null);
            } else {
                installId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putString("deviceUuid", installId);
                editor.commit();
            }
        }
        return installId;
    }
    private Activity linkedActivity;
    /**
     * Process-wide cache; null until installId first runs.
     */
    private static String installId = null;

    public JavascriptHandler(Activity activity) {
        this.linkedActivity = activity;
    }

    @JavascriptInterface
    public String appEnvironment() {
        return Environment.ENV_NAME;
    }
    @JavascriptInterface
    public void storeUserUuid(String userUuid) {
        Log.w("credentials", "Storing logged in user ID: " + userUuid);
        SharedPreferences.Editor editor = this.linkedActivity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("userUuid", userUuid);
        editor.commit();
    }
    /**
     * Always writes to the store opened with "linkCode", which is the first place userPass looks.
     */
    @JavascriptInterface
    public void storeUserPass(String userPass) {
        Log.w("credentials", "Storing logged in user token");
        SecurePreferences prefs = new SecurePreferences(
            this.linkedActivity,
            "user",
            "linkCode",
            true
        );
        prefs.put("userPass", userPass);
    }
    @JavascriptInterface
    public String userUuid() {
        String userUuid = this.linkedActivity.getPreferences(Context.MODE_PRIVATE).getString("userUuid", null);
        Log.w("credentials", "Stored user ID is " + userUuid);
        return userUuid;
    }
    /**
     * Reads from the "linkCode" store first; only when that has no userPass does it reopen the
     * store with the saved userUuid in that argument's place and read from there instead.
     */
    @JavascriptInterface
    public String userPass() {
        // Start with the default with the link ID
        SecurePreferences prefs = new SecurePreferences(
            this.linkedActivity,
            "user",
            "linkCode",
            true
        );
        // If the user part is null, we were linked already. Use the
        // store
        if (prefs.getString("userPass") == null) {
            String userUuid = this.userUuid();
            prefs = new SecurePreferences(
                    this.linkedActivity,
                    "user",
                    userUuid,
                    true
            );
        }
        // In all cases now we should have a nice prefs object.
        String pass = prefs.getString("userPass");
        Log.w("credentials", "Stored user password read");
        return pass;
    }
    @JavascriptInterface
    public int userTimezone() {
        TimeZone tz = TimeZone.getDefault();
        // Seconds west of UTC at the current time: a zone at +1h gives -3600 in winter and, with 1h
        // DST savings, -7200 in summer.
        return -tz.getOffset(System.currentTimeMillis()) / 1000;
    }
    /**
     * The value getToken returns at call time is committed under deviceToken, where the info
     * dialog's feedback email reads it, and is also returned to the page.
     */
    @JavascriptInterface
    public String genDeviceToken() {
        Log.w("notifications", "Getting token");
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.w("notifications", "Token is " + token);
        // Keep the token in the preferences
        SharedPreferences.Editor editor = this.linkedActivity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("deviceToken", token);
        Log.w("notifications", "Committing token");
        editor.commit();
        return token;
    }
    @JavascriptInterface
    public String genInstallId() {
        return installId(this.linkedActivity);
    }
}
