package app.browser;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.wellavan.insight.sta.ui.MainActivity;

import java.io.IOException;

import util.Logger;

public final class BrowserEditorActionListener implements TextView.OnEditorActionListener {

    public final BrowserFragment fragment;

    public BrowserEditorActionListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions fall through to the false return with nothing done.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String address = fragment.urlInput.getText().toString();
            if (address.startsWith("http://") || address.startsWith("https://")) {
                fragment.viewModel.url.setValue(address);
            } else {
                // The probe runs off the UI thread, and its result is applied on it.
                new Thread(() -> {
                    try {
                        // If the probe throws IOException or InterruptedException, the trace is
                        // printed and nothing is loaded or searched.
                        boolean reachable = Logger.isReachable(address);
                        v.post(() -> {
                            if (reachable) {
                                Logger.debug("BrowserFragment", "ping success");
                                if (!fragment.isBlocked(address)) {
                                    Logger.debug("BrowserFragment", "Allowed url: " + address);
                                    fragment.viewModel.url.setValue(address);
                                }
                            } else {
                                fragment.search(address);
                            }
                        });
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
            // This runs right after the probe thread starts, so the keyboard closes before any
            // probe result arrives.
            MainActivity currentActivity = (MainActivity) fragment.getHostActivity();
            if (currentActivity != null) {
                try {
                    ((InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(currentActivity.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    // A failure, such as no view holding focus, is logged here and not thrown.
                    Logger.error("MainActivity", e.getMessage() + "", e);
                }
            }
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs.
        return false;
    }
}
