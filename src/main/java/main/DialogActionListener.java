/*
 * Button handler for MainActivity dialogs, where kind selects the action and any nonzero kind ends
 * the class.
 */
package main;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.wellavan.insight.sta.ui.MainActivity;

/**
 * MainActivity's dialog buttons: kind 0 asks for the audio permissions, kind 1 ends the class
 * and leaves.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public DialogActionListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // Request code 1 identifies this request when the permission result comes back to the
            // activity.
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"}, 1);
            return;
        }
        // The dialog is closed first, then the class is ended and the presenter unsubscribed
        // before the activity finishes.
        dialog.dismiss();
        activity.onClassEnd();
        activity.presenter.onUnsubscribe();
        activity.finish();
    }
}
