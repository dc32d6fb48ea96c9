/*
 * Handles WebView chrome events for MainActivity: HTML5 fullscreen video, permission requests and
 * console logging. onShowCustomView wraps the page's fullscreen view in a VideoContainer on the
 * window's decor view, forces landscape and hides the system bars, after saving the prior
 * orientation and UI flags. onHideCustomView undoes those steps using the saved values. customView
 * is the shared state that marks fullscreen as active, and it guards both calls against repeats.
 */
package app.browser2;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

import tasks.ActivityTask;
import util.Logger;

public final class BrowserChromeClient extends WebChromeClient {

    public final MainActivity activity;

    //Full Screen Video related objects
    public View customView;
    /**
     * Kept so that onHideCustomView can tell the WebView its fullscreen view was dismissed.
     */
    public CustomViewCallback customViewCallback;
    public VideoContainer fullscreenView;
    /**
     * Captured before going fullscreen and restored on exit; overwritten each time a new
     * fullscreen view is shown.
     */
    public int savedSystemUiVisibility;
    public int savedOrientation;

    public BrowserChromeClient(@NonNull MainActivity activity) {
        this.activity = activity;

        // Init ProgressDialog
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Processing ...");
        progressDialog.setCancelable(false);

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while one is already active is refused at once by reporting it
        // hidden, leaving the existing fullscreen view in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        savedOrientation = activity.getRequestedOrientation();

        final FrameLayout decorView = (FrameLayout)activity.getWindow().getDecorView();
        savedSystemUiVisibility = decorView.getSystemUiVisibility();

        fullscreenView = new VideoContainer(activity);
        fullscreenView.addView(view, LayoutParams.MATCH_PARENT);
        
        decorView.addView(fullscreenView, LayoutParams.MATCH_PARENT);
        customView = view;
        customViewCallback = callback;

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null)
            return;

        final FrameLayout decorView = (FrameLayout)activity.getWindow().getDecorView();

        // Removing the container takes the page's fullscreen view off the screen with it.
        decorView.removeView(fullscreenView);
        fullscreenView = null;

        customView = null;
        // Tells the WebView to take back the view it handed over in onShowCustomView.
        customViewCallback.onCustomViewHidden();

        decorView.setSystemUiVisibility(savedSystemUiVisibility);
        activity.setRequestedOrientation(savedOrientation);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Outside fullscreen no poster is supplied; otherwise the drawable is decoded anew on each
        // call.
        if (customView == null) {
            return null;
        }
        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_poster);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(final PermissionRequest request) {
        if (activity != null) {
            // The request is handed to ActivityTask with code 4 on the UI thread, where its grant
            // or denial is decided.
            activity.runOnUiThread(new ActivityTask(this, 4, request));
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.error("MyChromeBrowser", consoleMessage.messageLevel() + " : "
                + consoleMessage.lineNumber() + " : " + consoleMessage.message() + " : "
                + consoleMessage.sourceId());
        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        return true;
    }

}
