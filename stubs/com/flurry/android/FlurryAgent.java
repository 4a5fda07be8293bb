/*
 * Stand-in for Flurry analytics, an outside service that can't be had here: no served version of
 * its SDK has these members. It records the session start locally and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    /** What the app last gave init and setLogEnabled; apiKey stays null until analytics starts. */
    public static String apiKey;
    public static boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }
}
