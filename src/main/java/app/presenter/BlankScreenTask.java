/*
 * Runnable whose kind picks one UI action on MainActivity, so one class serves as many posted
 * tasks; kinds not listed do nothing. It reads the activity's fields only when it runs, so those
 * fields must be set by then.
 */
package app.presenter;

import android.content.Context;
import android.media.projection.MediaProjectionManager;

import app.browser2.BlankScreenDialogFragment;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

import util.Logger;

/**
 * MainActivity's UI-thread steps, by kind: 0 back to the class page, 1/5/6 display on,
 * 2 connect-error dialog, 3 display off, 4 screen-capture consent, 8 reconnect, 9 blank screen.
 */
public final class BlankScreenTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public BlankScreenTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The navigation item is selected as well as the page set, so the bar matches the
                // page shown.
                activity.bottomNav.setSelectedItemId(R.id.navigation_home);
                activity.viewModel.setPage(PageType.Class);
                return;
            case 1:
            case 5:
            case 6:
                activity.viewModel.setDisplayEnabled(true);
                return;
            case 2:
                // This check keeps a repeated connect error from showing the same dialog twice.
                if (!activity.alertDialog.isShowing()) {
                    activity.alertDialog.show();
                }
                return;
            case 3:
                activity.viewModel.setDisplayEnabled(false);
                return;
            case 4:
                Logger.info("MainActivity", "startClassRoomServiceWithProjection");
                // Consent is asked for only when Logger.isRunning reports false for the activity.
                if (!Logger.isRunning(activity)) {
                    MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    activity.launcher.launch(manager.createScreenCaptureIntent());
                }
                return;
            case 8:
                activity.presenter.checkConnection();
                return;
            case 9:
                // A set blankFragment means one has already been added, so a second request to
                // blank the screen adds no second dialog.
                if (activity.blankFragment == null) {
                    activity.blankFragment = new BlankScreenDialogFragment();
                    // Allowing state loss: the teacher may blank the screen while the app is in the background.
                    activity.getSupportFragmentManager().beginTransaction().add(activity.blankFragment, "BlankScreen").commitAllowingStateLoss();
                }
                return;
            default:
                return;
        }
    }
}
