/*
 * Tests how WebViewActivity picks its page, up button and Device interface, how links and menu
 * items start new screens, and how the Info dialog sends feedback mail. Its static helpers are
 * also used by the other tests: open starts a screen on a URL with a has-parent flag, browser
 * returns the shadow of its WebView, and device returns the page's JavascriptHandler after
 * clearing the process-wide install id cache. Each test builds fresh screens rather than sharing
 * state.
 */
package tips.brighter.brighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    static <T extends Activity> T open(Class<T> screen, String url, boolean hasParent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(WebViewActivity.EXTRA_URL, url)
                .putExtra(WebViewActivity.EXTRA_HAS_PARENT, hasParent);
        // setup runs the activity through creation to resumed and visible, so the WebView has
        // already loaded its URL when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ShadowWebView browser(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.browser));
    }

    /** The page's Device object, with the process's install id cache cleared: each test is a new install. */
    static JavascriptHandler device(Activity screen) throws Exception {
        // Reads the private static cache by reflection; if the field is renamed, this throws and
        // every test using device fails.
        Field cached = JavascriptHandler.class.getDeclaredField("installId");
        cached.setAccessible(true);
        // A null target sets the static field; clearing it forces the next genInstallId to read or
        // make the id anew.
        cached.set(null, null);
        return (JavascriptHandler) browser(screen).getJavascriptInterface("Device");
    }

    private static boolean showsUp(Activity screen) {
        // The up arrow shows only when the home-as-up bit is set in the action bar's display
        // options.
        return (screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static Intent nextStarted(Activity screen) {
        // Each call takes the next started intent off the queue and returns null when nothing was
        // started, which the no-start checks rely on.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void hostCreatesApplicationThatStartsAnalytics() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BrighterApplication);
        // The application's start-up must have initialised analytics with the production key and
        // turned its logging off.
        assertEquals(BrighterApplication.PROD_FLURRY_KEY, FlurryAgent.apiKey);
        assertFalse(FlurryAgent.logEnabled);
    }

    @Test
    public void launcherOpensSignupWithDeviceAndNoUp() throws Exception {
        Activity screen = Start.launch();
        assertTrue(screen instanceof WebViewActivity);
        assertEquals(WebViewActivity.SIGNUP_URL, browser(screen).getLastLoadedUrl());
        assertTrue(browser(screen).getJavascriptInterface("Device") instanceof JavascriptHandler);
        assertFalse(showsUp(screen));
    }

    @Test
    public void pagesGetUpButtonAndDeviceOnlyForWebApp() {
        Activity history = open(WebViewActivity.class, WebViewActivity.HISTORY_URL, false);
        assertEquals(WebViewActivity.HISTORY_URL, browser(history).getLastLoadedUrl());
        assertTrue(showsUp(history));
        assertNotNull(browser(history).getJavascriptInterface("Device"));

        // The main page shows no up button even though its has-parent flag is false like the
        // history page's.
        assertFalse(showsUp(open(WebViewActivity.class, WebViewActivity.MAIN_URL, false)));

        Activity terms = open(WebViewActivity.class, WebViewActivity.TERMS_URL, true);
        assertEquals(WebViewActivity.TERMS_URL, browser(terms).getLastLoadedUrl());
        // Pages outside the web app get no Device interface even when opened with a parent.
        assertNull(browser(terms).getJavascriptInterface("Device"));
        // Only a boundary after the endpoint counts as the web app.
        assertNull(browser(open(WebViewActivity.class, Environment.WEB_ENDPOINT + "x/a", true))
                .getJavascriptInterface("Device"));
    }

    @Test
    public void followingLinkOpensNewScreenAndLeavingSignupFinishesIt() {
        Activity signup = open(WebViewActivity.class, WebViewActivity.SIGNUP_URL, false);
        WebView view = (WebView) signup.findViewById(R.id.browser);
        // Returning true means the WebView does not load the link itself; the screen starts a new
        // one for the terms page instead.
        assertTrue(browser(signup).getWebViewClient().shouldOverrideUrlLoading(view, WebViewActivity.TERMS_URL));
        Intent toTerms = nextStarted(signup);
        assertEquals(WebViewActivity.TERMS_URL, toTerms.getStringExtra(WebViewActivity.EXTRA_URL));
        assertTrue(toTerms.getBooleanExtra(WebViewActivity.EXTRA_HAS_PARENT, false));
        assertFalse(signup.isFinishing());

        // Moving from signup to the main page starts it without a parent and finishes signup, so
        // back cannot return to signup.
        browser(signup).getWebViewClient().shouldOverrideUrlLoading(view, WebViewActivity.MAIN_URL);
        Intent toMain = nextStarted(signup);
        assertEquals(WebViewActivity.MAIN_URL, toMain.getStringExtra(WebViewActivity.EXTRA_URL));
        assertFalse(toMain.getBooleanExtra(WebViewActivity.EXTRA_HAS_PARENT, true));
        assertTrue(signup.isFinishing());

        Activity main = open(WebViewActivity.class, WebViewActivity.MAIN_URL, false);
        browser(main).getWebViewClient().shouldOverrideUrlLoading(
                (WebView) main.findViewById(R.id.browser), WebViewActivity.HISTORY_URL);
        // From the main page a link opens its target with a parent, and the main screen stays
        // open.
        assertTrue(nextStarted(main).getBooleanExtra(WebViewActivity.EXTRA_HAS_PARENT, false));
        assertFalse(main.isFinishing());
    }

    @Test
    public void upGoesBackWithParentAndToSignupWithout() {
        Activity child = open(WebViewActivity.class, WebViewActivity.HISTORY_URL, true);
        // With a parent, up only finishes the screen and starts nothing.
        shadowOf(child).clickMenuItem(android.R.id.home);
        assertTrue(child.isFinishing());
        assertNull(nextStarted(child));

        Activity orphan = open(WebViewActivity.class, WebViewActivity.HISTORY_URL, false);
        shadowOf(orphan).clickMenuItem(android.R.id.home);
        // Without a parent, up starts the signup page before finishing.
        assertEquals(WebViewActivity.SIGNUP_URL, nextStarted(orphan).getStringExtra(WebViewActivity.EXTRA_URL));
        assertTrue(orphan.isFinishing());
    }

    @Test
    public void historyMenuItemOpensHistory() {
        Activity screen = open(WebViewActivity.class, WebViewActivity.MAIN_URL, false);
        RoboMenu menu = new RoboMenu(screen);
        // The menu is built directly into a RoboMenu so its items can be found and selected
        // without a real action bar.
        screen.onCreateOptionsMenu(menu);
        assertEquals("History", menu.findItem(R.id.action_history).getTitle().toString());
        screen.onOptionsItemSelected(menu.findItem(R.id.action_history));
        assertEquals(WebViewActivity.HISTORY_URL, nextStarted(screen).getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void infoShowsVersionAndSendsFeedbackOnlyWithMailApp() throws Exception {
        Activity screen = open(WebViewActivity.class, WebViewActivity.MAIN_URL, false);
        JavascriptHandler device = device(screen);
        device.storeUserUuid("user-1");
        String token = device.genDeviceToken();
        String installId = device.genInstallId();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals("Info", menu.findItem(R.id.action_settings).getTitle().toString());
        screen.onOptionsItemSelected(menu.findItem(R.id.action_settings));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(BuildConfig.VERSION_NAME));
        // No installed app handles mailto yet, so sending feedback must start nothing.
        sendFeedback(dialog);
        assertNull(nextStarted(screen));

        // Registers an activity that accepts SENDTO with a mailto scheme and the default category,
        // so an email intent now resolves.
        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        packages.addActivityIfNotPresent(mail);
        packages.addIntentFilterForActivity(mail, filter);
        sendFeedback(dialog);
        Intent email = nextStarted(screen);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Logged in as: user-1"));
        // The mail body carries the logged-in user, the install id and the device token made
        // above.
        assertTrue(body.contains("Install info: " + installId + ", " + token));
        assertTrue(body.contains("running Android 35, resolution "));
    }

    private static void sendFeedback(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted, so the started intent exists before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipScreenIsDeclaredAndShowsPage() throws Exception {
        // getActivityInfo throws when the activity is not declared in the manifest, which fails
        // the test.
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), TipViewActivity.class), 0);
        Activity tip = open(TipViewActivity.class, WebViewActivity.HISTORY_URL, true);
        assertEquals(WebViewActivity.HISTORY_URL, browser(tip).getLastLoadedUrl());
        assertTrue(showsUp(tip));
    }
}
