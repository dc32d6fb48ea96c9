package projection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.webkit.WebSettings;

/**
 * Calls of newer API levels; callers check the level first.
 */
public final class CompatUtils {

    // API 26
    public static void enableSafeBrowsing(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }

    // API 33: exported, as every receiver was before
    public static void registerBootReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
