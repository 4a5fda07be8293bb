/*
 * Called by Firebase when the instance token changes; it only logs the new token, while the stored
 * deviceToken copy is written by JavascriptHandler.genDeviceToken.
 */
package tips.brighter.brighter;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TokenListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.w("notifications", "Refreshed token: " + refreshedToken);
    }
}
