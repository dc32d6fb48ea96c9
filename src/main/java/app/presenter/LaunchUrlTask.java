/*
 * Runnable for MainActivity: kind 0 reloads the class page and ignores url, and any other kind
 * opens url in the browser.
 */
package app.presenter;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

/**
 * Kind 0 loads the class page; kind 1 opens the url in the in-app browser.
 */
public final class LaunchUrlTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final int kind;

    public LaunchUrlTask(MainActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.loadClass();
            return;
        }
        // webLimitModel must already be set, which BrowserFragment.onCreateView does. The url goes
        // into that SessionState, and then the navigation item and the page switch to the browser.
        activity.viewModel.webLimitModel.url.setValue(url);
        activity.bottomNav.setSelectedItemId(R.id.navigation_browser);
        activity.viewModel.setPage(PageType.Browser);
    }
}
