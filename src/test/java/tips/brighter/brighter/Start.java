/*
 * Launches the app as the home screen would, by resolving the launcher activity from the manifest,
 * then prints the application class, the screen class, the URL its WebView loaded and whether a
 * Device interface is attached. launch is also used by WebViewActivityTest to check the launcher
 * screen.
 */
package tips.brighter.brighter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in Robolectric, its host, as the home screen would: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Resolves the launcher activity from the manifest and starts it with the real application. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Restricting the package resolves only this app's launcher entry, not one from another
        // package.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(home, 0).activityInfo;
        // Setting the resolved class makes the intent explicit, as a home screen sends it, with a
        // new-task flag.
        home.setClassName(app, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity class is loaded by its manifest name, so the test follows whatever the
        // manifest declares as launcher.
        return Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), home).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        ShadowWebView browser = WebViewActivityTest.browser(screen);
        System.out.println("Application: " + screen.getApplication().getClass().getName());
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Loaded URL: " + browser.getLastLoadedUrl());
        System.out.println("Device interface: " + (browser.getJavascriptInterface("Device") != null));
    }
}
