/*
 * Opens every link the WebView follows in a new WebViewActivity instead of loading it in place. It
 * decides from the page being left whether the opener stays underneath (hasParent true) or is
 * finished (hasParent false).
 */
package tips.brighter.brighter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrighterWebViewClient extends WebViewClient {

    private Activity parentActivity;

    private BrighterWebViewClient() {
    }

    public BrighterWebViewClient(Activity creatingActivity) {
        this.parentActivity = creatingActivity;
    }

    /**
     * Returning true stops this WebView from loading url itself. Example: leaving LOGIN_URL for
     * MAIN_URL finishes the opener, while leaving it for TERMS_URL keeps it; a null current URL
     * also finishes it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(this.parentActivity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        Log.v("web", "Url is " + view.getUrl());
        // Leaving the signup or login page (except to the terms) finishes it so it is not kept in history
        if (view.getUrl() != null
                && (
                !(view.getUrl().indexOf(WebViewActivity.SIGNUP_URL) == 0
                    || view.getUrl().indexOf(WebViewActivity.LOGIN_URL) == 0
                )
                || url == null || url.equals(WebViewActivity.TERMS_URL))) {
            intent.putExtra(WebViewActivity.EXTRA_HAS_PARENT, true);
            this.parentActivity.startActivity(intent);
        } else {
            intent.putExtra(WebViewActivity.EXTRA_HAS_PARENT, false);
            this.parentActivity.startActivity(intent);
            this.parentActivity.finish();
        }
        return true;
    }
}
