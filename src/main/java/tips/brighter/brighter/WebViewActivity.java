/*
 * Each screen of the app is one instance of this activity hosting a single WebView. onStart
 * configures the WebView and loads the URL from EXTRA_URL, defaulting to SIGNUP_URL.
 * BrighterWebViewClient turns every followed link into a new instance and sets EXTRA_HAS_PARENT,
 * which the Up button then uses either to go back or to restart at signup. The options menu opens
 * an info dialog that can send a feedback email, or opens the history page.
 */
package tips.brighter.brighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Date;

public class WebViewActivity extends Activity {
    /**
     * Intent extra keys read in onStart and set by BrighterWebViewClient and
     * NotificationDisplayService.
     */
    public static final String EXTRA_URL = "tips.brighter.brighter.URL";
    public static final String EXTRA_HAS_PARENT = "tips.brighter.brighter.hasParent";

    public static final String MAIN_URL = Environment.WEB_ENDPOINT + "/goals";
    public static final String HISTORY_URL = Environment.WEB_ENDPOINT + "/history";
    /**
     * Compared exactly, ignoring case, to hide the Up button, and by prefix in
     * BrighterWebViewClient, so the query string is part of both matches.
     */
    public static final String SIGNUP_URL = Environment.WEB_ENDPOINT + "/site/signup" + Environment.LOGIN_TYPE;
    public static final String LOGIN_URL = Environment.WEB_ENDPOINT + "/site/login";
    public static final String TERMS_URL = "http://www.webapp.example/terms/";
    public static final int MENU_ITEM_HISTORY = 100;

    /**
     * Set from EXTRA_HAS_PARENT in onStart; true means the opener was kept, so Up just goes back
     * to it.
     */
    protected boolean hasParent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Configuring the web browser
        WebView browser = findViewById(R.id.browser);
        // Setup runs in onStart rather than onCreate, so the clients, the bridge and loadUrl are
        // redone every time the activity becomes visible again, which reloads the page.
        browser.setWebViewClient(new BrighterWebViewClient(this));
        // A WebChromeClient must be set for JavaScript alert() dialogs to show; the override keeps
        // the default handling.
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        browser.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Allow passive mixed content on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Enable debugging for debug builds on new devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Determine the browser URL
        Intent creatingIntent = getIntent();
        String url = creatingIntent.getStringExtra(EXTRA_URL);
        // Without EXTRA_URL, for example from a notification whose message had no url, the signup
        // page opens.
        if (url == null) {
            url = WebViewActivity.SIGNUP_URL;
        }
        // Expose the device interface only to the web app itself
        if (isWebAppUrl(url)) {
            // Example: WEB_ENDPOINT + "/goals" gets the Device bridge, but TERMS_URL does not, so
            // script on that page cannot call JavascriptHandler.
            JavascriptHandler jsHandler = new JavascriptHandler(this);
            browser.addJavascriptInterface(jsHandler, "Device");
        }
        // Initial ActionBar configuration
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        // Get the parent information
        this.hasParent = creatingIntent.getBooleanExtra(EXTRA_HAS_PARENT, false);
        // Do not add the back button to main pages
        if (
                !url.equalsIgnoreCase(WebViewActivity.SIGNUP_URL)
                && !url.equalsIgnoreCase(WebViewActivity.MAIN_URL)
        ) {
            // Any URL other than these two, including one that differs only in its query, shows
            // Up, and what Up does depends on hasParent.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
            // Hide icon
            getActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
        }
        // Show the menu anyway
        try {
            // Clearing the private sHasPermanentMenuKey flag by reflection makes the overflow menu
            // appear even on devices with a hardware menu key; any failure, such as the field not
            // existing, is swallowed and the default stays.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
        // Log the information
        Log.w("web", "URL: " + url);
        Log.d("web", "Cookies: " + CookieManager.getInstance().getCookie(url));
        Log.d("web", "Has parent: " + this.hasParent);
        // Launch the web app
        browser.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The three values are read once, when Info is chosen, and captured as finals by the
            // feedback listener; any that was never stored is null and appears as "null" in the
            // email.
            final String deviceToken = this.getPreferences(Context.MODE_PRIVATE).getString("deviceToken", null);
            final String installUuid = this.getPreferences(Context.MODE_PRIVATE).getString("deviceUuid", null);
            final String userUuid = this.getPreferences(Context.MODE_PRIVATE).getString("userUuid", null);
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Brighter (Android) v" + BuildConfig.VERSION_NAME);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Send feedback",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] TO = {"feedback@webapp.example"};
                        String body = "\n\nCollected from " + "Android " + BuildConfig.VERSION_NAME + " at " + new Date() + "\n\n";
                        body = body + "Logged in as: " + userUuid + "\n";
                        body = body + "Install info: " + installUuid + ", " + deviceToken;
                        body = body.concat("\n\nDevice is a " + WebViewActivity.getDeviceName() + " running " + WebViewActivity.getOSVersionName() + ", resolution " + getResolution());
                        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps;
                        // the recipient, subject and text travel as extras.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                        // With no app to handle the intent, startActivity would throw
                        // ActivityNotFoundException, so in that case the tap does nothing.
                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(emailIntent);
                        }
                    }
            });
            alertDialog.show();
        } else if (id == R.id.action_history) {
            // History opens as a new instance without EXTRA_HAS_PARENT, so its Up button restarts
            // at signup instead of returning here.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_URL, WebViewActivity.HISTORY_URL);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            // Either handle the parent and close this, or launch a 'main' activity
            if (this.hasParent) {
                // The opener is still on the back stack in this case, so going back returns to it.
                this.onBackPressed();
            } else {
                // With no kept opener, a fresh signup page replaces this one.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, WebViewActivity.SIGNUP_URL);
                startActivity(intent);
                this.finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Example: manufacturer "Acme" with model "Acme X1" gives "Acme X1", and "acme" with "X1" also
     * gives "Acme X1"; the prefix test is case-sensitive.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Reports the API level rather than a release name, so SDK_INT 23 gives "Android 23".
     */
    private static String getOSVersionName() {
        int ver = Build.VERSION.SDK_INT;
        return "Android " + String.valueOf(ver);
    }

    /**
     * Pixels divided by the physical dpi give inches, so 1080x1920 at 420 dpi reports about 2.57
     * by 4.57 inches after the pixel sizes; any exception leaves "unknown".
     */
    private String getResolution() {
        String resolution = "unknown";
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float widthInches = dm.widthPixels / dm.xdpi;
            float heightInches = dm.heightPixels / dm.ydpi;
            resolution = String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels) + "/" + String.valueOf(widthInches) + "\"x" + String.valueOf(heightInches) + "\"";
        } catch (Exception ex) {
        }
        return resolution;
    }

    /**
     * True for the base itself, or the base followed by "/" or "?"; a longer path such as base +
     * "x" does not match.
     */
    private static boolean isWebAppUrl(String url) {
        String base = Environment.WEB_ENDPOINT;
        return url.equals(base) || url.startsWith(base + "/") || url.startsWith(base + "?");
    }

    // Upper-cases the first character only
    private static String capitalize(String str) {
        // str must be non-empty, because charAt(0) throws on an empty string.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

}
