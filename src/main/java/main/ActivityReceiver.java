/*
 * Receives MainActivity's local broadcasts and acts on the activity it was built with. Every
 * action is logged, then kind selects the response.
 */
package main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellavan.insight.sta.ui.MainActivity;

import util.Logger;

/**
 * MainActivity's local broadcasts: kind 0 brings it to the front, kind 1 sends the agent status.
 */
public final class ActivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final int kind;

    public ActivityReceiver(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("MainActivity", "onReceive: " + intent.getAction());
        if (kind == 0) {
            // REORDER_TO_FRONT moves the existing MainActivity forward instead of adding another
            // copy.
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // Any kind other than 0 takes this branch.
            activity.updateAgentStatus();
        }
    }
}
