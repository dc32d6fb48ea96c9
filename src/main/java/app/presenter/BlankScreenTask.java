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
        MainActivity a = this.activity;
        switch (kind) {
            case 0:
                a.bottomNav.setSelectedItemId(R.id.navigation_home);
                a.viewModel.setPage(PageType.Class);
                return;
            case 1:
            case 5:
            case 6:
                a.viewModel.setDisplayEnabled(true);
                return;
            case 2:
                if (!a.alertDialog.isShowing()) {
                    a.alertDialog.show();
                }
                return;
            case 3:
                a.viewModel.setDisplayEnabled(false);
                return;
            case 4:
                Logger.info("MainActivity", "startClassRoomServiceWithProjection");
                if (!Logger.isRunning(a)) {
                    MediaProjectionManager manager = (MediaProjectionManager) a.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    a.launcher.launch(manager.createScreenCaptureIntent());
                }
                return;
            case 8:
                a.presenter.checkConnection();
                return;
            case 9:
                if (a.blankFragment == null) {
                    a.blankFragment = new BlankScreenDialogFragment();
                    // Allowing state loss: the teacher may blank the screen while the app is in the background.
                    a.getSupportFragmentManager().beginTransaction().add(a.blankFragment, "BlankScreen").commitAllowingStateLoss();
                }
                return;
            default:
                return;
        }
    }
}
