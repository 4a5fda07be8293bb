/*
 * App-wide settings; GCM_SENDER_ID holds a string resource ID, not the sender ID text.
 */
package tips.brighter.brighter;

public class Environment {
    public static final String ENV_NAME = BuildConfig.FLAVOR;
    public static final String WEB_ENDPOINT = "https://web.webapp.example/frontend";
    public static final int GCM_SENDER_ID = R.string.gcm_defaultSenderId;
    public static final String LOGIN_TYPE = "?type=code";
}
