/*
 * Application subclass whose onCreate runs once per process start, before any activity or service
 * is created, and initializes Flurry analytics with its log output switched off, using the
 * PROD_FLURRY_KEY constant.
 */
package tips.brighter.brighter;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class BrighterApplication extends Application {

    public static final String TEST_GA_KEY = "";
    public static final String PREPROD_GA_KEY = "";
    public static final String PROD_GA_KEY = "";
    public static final String TEST_FLURRY_KEY = "YOUR_TEST_FLURRY_KEY";
    public static final String PREPROD_FLURRY_KEY = "YOUR_PREPROD_FLURRY_KEY";
    public static final String PROD_FLURRY_KEY = "YOUR_PROD_FLURRY_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, PROD_FLURRY_KEY);
    }
}
