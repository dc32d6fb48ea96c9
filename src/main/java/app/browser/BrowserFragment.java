/*
 * Builds the browser page and links its view model into the activity's shared MainViewModel, so
 * other code can drive the page, then watches four LiveData values through observers. isBlocked
 * checks an address against the current rule and the stored site list. search turns text into a
 * Google search address. Both change the page only by setting viewModel.url.
 */
package app.browser;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.data.model.WebLimitRule;
import com.wellavan.insight.sta.data.model.WebLimitSite;
import com.wellavan.insight.sta.ui.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.browser2.BrowserChromeClient;
import app.browser2.BrowserClient;
import app.presenter.MainViewModel;
import app.presenter.PageType;
import app.presenter.Pages;
import base.BaseFragment;
import storage.DatabaseHelper;
import util.Logger;

/**
 * The in-app browser page: an address field over a web view, limited by the web limit rule.
 */
public class BrowserFragment extends BaseFragment {
    public SessionState viewModel;
    public EditText urlInput;
    public WebView webView;
    public View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_browser, container, false);
        // The SessionState is scoped to this fragment but is stored in the activity-scoped
        // MainViewModel as webLimitModel; LaunchUrlTask sets its url through that field.
        viewModel = new ViewModelProvider(this).get(SessionState.class);
        new ViewModelProvider(requireActivity()).get(MainViewModel.class).webLimitModel = viewModel;
        urlInput = contentView.findViewById(R.id.etBrowserUrl);
        webView = contentView.findViewById(R.id.wvBrowser);
        urlInput.setOnEditorActionListener(new BrowserEditorActionListener(this));
        contentView.findViewById(R.id.ibBrowserClose).setOnClickListener(new BrowserClickListener(0, this));
        MainActivity activity = (MainActivity) requireActivity();
        Pages.setUpWebView(webView, new BrowserClient(activity, urlInput, PageType.Browser), new BrowserChromeClient(activity));
        // Kinds 0 to 3 pick which LiveData each BrowserStateObserver handles. They are bound to
        // the view lifecycle, so they stop when the view is destroyed.
        viewModel.url.observe(getViewLifecycleOwner(), new BrowserStateObserver(this, 0));
        viewModel.ruleLive.observe(getViewLifecycleOwner(), new BrowserStateObserver(this, 1));
        viewModel.enabledLive.observe(getViewLifecycleOwner(), new BrowserStateObserver(this, 2));
        viewModel.toggle.observe(getViewLifecycleOwner(), new BrowserStateObserver(this, 3));
        return contentView;
    }

    /**
     * Under a started rule, "blacklisting" blocks the stored sites and any other mode blocks all
     * but them. A blocked address is replaced with about:blank.
     */
    public boolean isBlocked(String address) {
        WebLimitRule rule = viewModel.ruleLive.getValue();
        // With no rule, a rule that is not started, an empty address or about:blank, nothing is
        // blocked. The about:blank check also keeps the replacement page set below from being
        // blocked in turn.
        if (rule == null || !rule.start || TextUtils.isEmpty(address) || address.equalsIgnoreCase("about:blank")) {
            return false;
        }
        boolean blackListing = "blacklisting".equalsIgnoreCase(rule.mode);
        String host = hostOf(address);
        boolean listed = false;
        // Only sites whose block column fits the mode are read: block = 1 under blacklisting and
        // block = 0 otherwise.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT site FROM "
                + DatabaseHelper.getTableName(WebLimitSite.class) + " WHERE block = ?", new String[]{blackListing ? "1" : "0"});
        // Matching stops at the first hit. A site matches its own host and any subdomain, so a
        // stored example.com lists docs.example.com but not myexample.com.
        while (!listed && cursor.moveToNext()) {
            String site = hostOf(cursor.getString(0));
            listed = host.equals(site) || host.endsWith("." + site);
        }
        cursor.close();
        // An address is blocked when listed equals blackListing: a listed site under blacklisting,
        // or an unlisted site under any other mode.
        if (listed != blackListing) {
            return false;
        }
        Logger.info("BrowserFragment", "Blocked url: " + address);
        viewModel.url.setValue("about:blank");
        Toast.makeText(getContext(), R.string.site_blocked, Toast.LENGTH_SHORT).show();
        return true;
    }

    public void search(String query) {
        try {
            // The query is form-encoded, so a b&c becomes q=a+b%26c.
            viewModel.url.setValue("https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error("BrowserFragment", e.getMessage() + "", e);
        }
    }

    // Host without "www.", in lower case; an address without a scheme is taken as http.
    private static String hostOf(String address) {
        String host = Uri.parse(address.contains("://") ? address : "http://" + address).getHost();
        // If Uri finds no host, the whole address, lower-cased, is used as the host instead.
        host = host == null ? address.toLowerCase(Locale.ROOT) : host.toLowerCase(Locale.ROOT);
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
