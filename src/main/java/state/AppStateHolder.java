/*
 * A broadcast receiver whose behaviour depends on kind, acting on the object it was built with.
 */
package state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings2.AppConfigManager;

/** kind 1: applies the managed configuration when the app restrictions change. */
public final class AppStateHolder extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public AppStateHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For kind 1, target must be an AppConfigManager; other kinds ignore the broadcast.
        if (kind == 1) {
            ((AppConfigManager) target).applyRestrictions();
        }
    }
}
