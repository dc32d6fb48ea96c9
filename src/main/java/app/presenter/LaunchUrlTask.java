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
        MainActivity a = this.activity;
        if (kind == 0) {
            a.loadClass();
            return;
        }
        a.viewModel.webLimitModel.url.setValue(url);
        a.bottomNav.setSelectedItemId(R.id.navigation_browser);
        a.viewModel.setPage(PageType.Browser);
    }
}
