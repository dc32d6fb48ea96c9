/*
 * Receives the server-state broadcasts that AppRuntime sends with the same action and status
 * numbers, and logs each one. The constructor keeps the activity and an intent aimed at
 * CoreService.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellavan.insight.sta.service.server.CoreService;
import com.wellavan.insight.sta.ui.MainActivity;

import util.Logger;

/**
 * Starts the local server (CoreService) for MainActivity and logs the state broadcasts it sends:
 * status 1 started, 2 stopped, 3 error.
 */
public final class StudentServiceReceiver extends BroadcastReceiver {
    public final Context context;
    public final Intent intent;

    public StudentServiceReceiver(MainActivity activity) {
        this.context = activity;
        this.intent = new Intent(activity, CoreService.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with other actions that reach this receiver are ignored.
        if (!"com.wellavan.insight.sta.server.receiver".equals(intent.getAction())) {
            return;
        }
        // A broadcast without a status reads as 0 and logs nothing; the message can be null, as it
        // is not read for status 2.
        int status = intent.getIntExtra("status", 0);
        String message = intent.getStringExtra("message");
        if (status == 1) {
            Logger.info("StudentServiceReceiver", "Server started: " + message);
        } else if (status == 2) {
            Logger.info("StudentServiceReceiver", "Server stopped");
        } else if (status == 3) {
            Logger.error("StudentServiceReceiver", "Server error: " + message);
        }
    }
}
