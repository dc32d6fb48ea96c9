package com.wellavan.insight.sta.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.events.AgentSession;

import util.Logger;

/** Reconnects to the teacher on boot, on unlock and on the app's own register action. */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("BootReceiver", "onReceive: " + action);
        if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "com.wellavan.insight.sta.action.REGISTER".equals(action)) {
            ((AgentSession) AgentSession.getInstance(context)).start();
        }
    }
}
