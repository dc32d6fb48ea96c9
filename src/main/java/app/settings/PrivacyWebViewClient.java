/*
 * Keeps navigation inside the WebView: a clicked URL without the expected domain text is swapped
 * for a fixed privacy page, and every load is handled here.
 */
package app.settings;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PrivacyWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(!url.contains("vendor.example")) {
            //logic for when user clicks some other link
            url = "https://www.vendor.example/insight-privacy";
        }
        view.loadUrl(url);
        return true;
    }

}
