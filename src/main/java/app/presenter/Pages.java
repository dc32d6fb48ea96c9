package app.presenter;

import android.util.Pair;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.BrowserFragment;
import app.browser2.ClassFragment;
import app.settings.ScreenFragment;

import base.BaseFragment;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.settings.PrivacyPolicyFragment;

/**
 * Page and web view helpers of the main screen.
 */
public final class Pages {

    /**
     * The page type and a new fragment for a bottom navigation item.
     */
    public static Pair<PageType, BaseFragment> forNavItem(int navId) {
        if (navId == R.id.navigation_home) {
            return new Pair<PageType, BaseFragment>(PageType.Class, new ClassFragment());
        } else if (navId == R.id.navigation_browser) {
            return new Pair<PageType, BaseFragment>(PageType.Browser, new BrowserFragment());
        } else if (navId == R.id.navigation_privacy) {
            return new Pair<PageType, BaseFragment>(PageType.PrivacyPolicy, new PrivacyPolicyFragment());
        } else if (navId == R.id.navigation_settings) {
            return new Pair<PageType, BaseFragment>(PageType.Settings, new ScreenFragment());
        }
        return null;
    }

    /**
     * Sets the clients and the settings the pages need: JavaScript, DOM storage, file pages that
     * call the teacher's server, and media without a user gesture.
     */
    public static void setUpWebView(WebView webView, WebViewClient client, WebChromeClient chromeClient) {
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
