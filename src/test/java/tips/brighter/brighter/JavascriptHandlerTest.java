/*
 * Checks the Device object a page calls, on a main-page screen opened before each test, by
 * comparing what its methods return with what they write to disk: the screen's own preferences for
 * the device token and install id, and the encrypted "user" store for the user pass. Opening
 * through WebViewActivityTest.device clears the cached install id, so each test sees a new
 * install.
 */
package tips.brighter.brighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

/** The Device interface as a page calls it, on the object that WebViewActivity hands the WebView. */
@RunWith(RobolectricTestRunner.class)
public class JavascriptHandlerTest {
    private Activity screen;
    private JavascriptHandler device;

    @Before
    public void openMainPage() throws Exception {
        screen = WebViewActivityTest.open(WebViewActivity.class, WebViewActivity.MAIN_URL, false);
        device = WebViewActivityTest.device(screen);
    }

    /**
     * Reads the raw value from the activity's own preferences file, bypassing the handler, to
     * prove that what it returned was also persisted.
     */
    private String stored(String key) {
        return screen.getPreferences(Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void appEnvironmentIsFlavor() {
        assertEquals("fa", device.appEnvironment());
    }

    @Test
    public void userUuidRoundTrip() {
        device.storeUserUuid("user-1");
        assertEquals("user-1", device.userUuid());
    }

    @Test
    public void userPassIsKeptEncryptedAndReadFromLinkCodeStoreFirst() {
        assertNull(device.userPass());

        device.storeUserUuid("user-1");
        // Writes the pass straight into the store the handler reads: file "user", secured by the
        // stored user uuid, with encrypted keys.
        new SecurePreferences(screen, "user", "user-1", true).put("userPass", "old-token");
        assertEquals("old-token", device.userPass());

        device.storeUserPass("new-token");
        assertEquals("new-token", device.userPass());
        String file = screen.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().toString();
        // Neither the token text nor the key name may appear in the file, so both the value and
        // the key must be stored encrypted.
        assertFalse(file.contains("token"));
        assertFalse(file.contains("userPass"));
        // A store opened on the same file with another secure key derives another AES key, so it
        // must not find the entry.
        assertNull(new SecurePreferences(screen, "user", "other", true).getString("userPass"));
    }

    @Test
    public void userTimezoneIsOffsetNowInSecondsWest() {
        TimeZone saved = TimeZone.getDefault();
        // One of the two is always outside its DST, where the offset now is the raw offset.
        TimeZone zone = TimeZone.getTimeZone("Europe/Paris");
        if (zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("Australia/Sydney");
        }
        try {
            TimeZone.setDefault(zone);
            // Seconds west is minus the raw offset over 1000; for example, Paris at +3600000 ms
            // gives -3600.
            assertEquals(-zone.getRawOffset() / 1000, device.userTimezone());
        } finally {
            // Restoring the default zone keeps later tests in this process from running under the
            // changed zone.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void genDeviceTokenReturnsAndStoresToken() {
        String token = device.genDeviceToken();
        assertNotNull(token);
        assertEquals(token, stored("deviceToken"));
        // A second call must return the stored token instead of making a new one.
        assertEquals(token, device.genDeviceToken());
    }

    @Test
    public void genInstallIdIsOnePerInstall() {
        String id = device.genInstallId();
        assertEquals(id, device.genInstallId());
        assertEquals(id, stored("deviceUuid"));
        // Thirty-six lowercase hex digits and dashes is the text form of a UUID.
        assertTrue(id.matches("[0-9a-f-]{36}"));
    }
}
