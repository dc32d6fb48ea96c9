/*
 * Drives page loading for MainActivity's WebView in one of two modes chosen at construction. In
 * Browser mode each started page is saved as an unsynced history row, the view model's limit
 * toggle is flipped, and link clicks update the URL bar with the address and a secure or warning
 * icon. In Class mode the student view page is told the app language once it has loaded, and CORS
 * preflight OPTIONS requests are answered locally. Errors of every kind are only logged after the
 * default handling.
 */
package app.browser2;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.MutableLiveData;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.data.model.WebHistory;
import com.wellavan.insight.sta.data.model.WebHistoryTable;
import com.wellavan.insight.sta.ui.MainActivity;

import app.presenter.MainViewModel;
import app.presenter.PageType;
import app.browser.SessionState;

import util.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BrowserClient extends WebViewClient {

    /**
     * Shared by all instances; the pattern gives 24-hour timestamps in the English locale, used
     * for the history time field.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public final EditText urlView;
    public final PageType mode;
    public final MainActivity activity;

    public BrowserClient(MainActivity activity, EditText urlView, PageType mode) {
        this.activity = activity;
        this.urlView = urlView;
        this.mode = mode;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.debug("MyBrowser", "onLoadResource: " + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug("MyBrowser", "onPageFinished: " + url);
        try {
            // Tell the class page which language to use
            if (mode == PageType.Class && (url.contains("/m/studentview.html")
                            || url.contains("/m/studentview_cb.html"))) {
                final String lang = Logger.getLanguage();
                Logger.debug("MyBrowser","onPageFinished: Setting page locale: " + lang);
                // The language goes inside a double-quoted JS string; for example "en" gives
                // setLocalizationLanguage("en").
                view.evaluateJavascript("javascript: setLocalizationLanguage(\"" + lang + "\")", null);
            }
        } catch(Exception ignored) {}
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug("MyBrowser", "onPageStarted: " + url);
        super.onPageStarted(view, url, favicon);
        if (mode == PageType.Browser) {
            // about:blank is left out of the history, but the toggle below still flips for it.
            if (!"about:blank".equalsIgnoreCase(url)) {
                WebHistory webHistory = new WebHistory();
                webHistory.browser = "Insight Browser";
                webHistory.url = url;
                webHistory.time = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
                if (mode == PageType.Browser) {
                    try {
                        WebHistoryTable webHistoryTable = new WebHistoryTable();
                        webHistoryTable.browser = webHistory.browser;
                        webHistoryTable.url = webHistory.url;
                        webHistoryTable.time = webHistory.time;
                        webHistoryTable.synced = false;
                        // Saved on the calling thread; a failure is logged and does not stop the
                        // toggle update below.
                        webHistoryTable.save();
                    } catch (Exception e) {
                        Logger.error("MyBrowser", "saveWebsiteHistory:Exception: ", e);
                    }
                }
            }
            if (activity != null) {
                MainViewModel viewModel = activity.viewModel;
                if (viewModel != null) {
                    SessionState webLimitModel = viewModel.webLimitModel;
                    if (webLimitModel != null) {
                        // Flip the flag: FALSE becomes true, anything else becomes false
                        MutableLiveData toggle = webLimitModel.toggle;
                        // A null value does not equal FALSE, so it posts false; postValue delivers
                        // the change to observers later, on the main thread.
                        toggle.postValue(Boolean.FALSE.equals(toggle.getValue()));
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.error("MyBrowser","onReceivedError: WebResourceError: onReceivedError: " + errorCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.error("MyBrowser","onReceivedError: WebResourceError: " + error.getDescription());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request,errorResponse);
        Logger.error("MyBrowser","onReceivedHttpError: " + errorResponse.toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base handler cancels the load, so pages with certificate errors are not shown; only
        // the primary error code is logged.
        super.onReceivedSslError(view, handler, error);
        Logger.error("MyBrowser","onReceivedSslError: SslError" + error.getPrimaryError());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only Class mode intercepts, and only OPTIONS requests; every other request takes the
        // default path to the network.
        if (mode == PageType.Class) {
            if (request.getMethod().equalsIgnoreCase("OPTIONS")) {
                // SimpleDateFormat keeps mutable state and this callback runs on a background
                // thread, so a private clone is formatted. The reply is status 200 with no
                // headers, and its body is just the current time.
                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormats.DATE_FORMAT.clone();
                String msg = simpleDateFormat.format(new Date());
                InputStream ins = new ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8));
                return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", null, ins);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Logger.debug("MyBrowser", "shouldOverrideUrlLoading url: " + url);
            if (mode == PageType.Browser) {
                if (urlView != null) {
                    // add icon image
                    urlView.setCompoundDrawablesRelativeWithIntrinsicBounds((url.startsWith("https://")) ?
                                    R.drawable.ic_baseline_https_24
                                    : R.drawable.ic_baseline_warning_24,
                            0, 0, 0);
                    if ("about:blank".equalsIgnoreCase(url)) {
                        urlView.setText("");
                    } else {
                        urlView.setText(url);
                    }
                }
            }
            // The view loads the URL itself and true is returned, so the WebView does not also
            // navigate. If an exception is thrown before this line, it is logged and the URL is
            // not loaded.
            view.loadUrl(url);
            return true;
        } catch (Exception e) {
            Logger.error("MyBrowser", "shouldOverrideUrlLoading:Exception: ", e);
        }
        return true;
    }
}
