/*
 * Every log method writes under one shared tag, and only while enableLogging is on. Beside logging
 * sit helpers that screens call: device feature and permission checks, the one screen-capture
 * projection, which several reset methods stop through a single path, parsing of the teacher's
 * web-limit JSON, IPv4 listing, a ping check and the choice of page language.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.wellavan.insight.sta.data.model.LimitingStatus;
import com.wellavan.insight.sta.data.model.WebLimitRule;
import com.wellavan.insight.sta.ui.MainActivity;

import app.settings2.LocaleMappings;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's logger: every call logs under "FARIS#" while enableLogging is on. Also holds the
 * small helpers the screens call through it, and the screen-capture projection the teacher asked for.
 */
public final class Logger {
    /**
     * Off by default, so nothing is written to logcat until it is set to true.
     */
    public static boolean enableLogging = false;
    /**
     * The only capture state here; isRunning and isActive report whether it is non-null.
     */
    public static MediaProjection projection;

    public static void info(String tag, String msg) {
        if (enableLogging) Log.i("FARIS#", tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        if (enableLogging) Log.d("FARIS#", tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        if (enableLogging) Log.w("FARIS#", tag + ": " + msg);
    }

    public static void verbose(String tag, String msg) {
        if (enableLogging) Log.v("FARIS#", tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        if (enableLogging) Log.e("FARIS#", tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable th) {
        if (enableLogging) Log.e("FARIS#", tag + ": " + msg, th);
    }

    /**
     * Either ARC feature flag is enough to count the device as a Chromebook.
     */
    public static boolean isChromebook(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management");
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean isRunning(Context context) {
        return projection != null;
    }

    public static boolean isActive(Context context) {
        return projection != null;
    }

    public static void shutdown(Context context) {
        stopProjection();
    }

    public static void unregister(MainActivity activity) {
        stopProjection();
    }

    public static void resetActivity(MainActivity activity) {
        stopProjection();
    }

    public static void resetActivityState(MainActivity activity) {
        stopProjection();
    }

    /**
     * The field is cleared before stop(), so a later call finds null and does not stop the same
     * projection again.
     */
    private static void stopProjection() {
        MediaProjection p = projection;
        projection = null;
        if (p != null) p.stop();
    }

    /**
     * Missing keys take defaults, so an empty object gives start false, mode "" and an empty site
     * list, never a null one. Example:
     * {"webLimitModeOnOff":true,"mode":"blacklisting","sites":["a.com"]} gives start true, mode
     * "blacklisting" and sites ["a.com"].
     */
    public static WebLimitRule parseWebLimitRule(JSONObject settingInfoWebLimiting) {
        WebLimitRule rule = new WebLimitRule();
        rule.start = settingInfoWebLimiting.optBoolean("webLimitModeOnOff", false);
        rule.mode = settingInfoWebLimiting.optString("mode", "");
        rule.sites = new ArrayList<>();
        JSONArray sites = settingInfoWebLimiting.optJSONArray("sites");
        for (int i = 0; sites != null && i < sites.length(); i++) {
            rule.sites.add(sites.optString(i));
        }
        return rule;
    }

    public static LimitingStatus getLimitingStatus(int webLimiting, int blankScreen) {
        return new LimitingStatus(webLimiting, blankScreen);
    }

    /** The device's IPv4 addresses other than loopback, one a line. */
    public static String readIpAddresses() throws IOException {
        // With two non-loopback IPv4 addresses the result is two lines, each ending in the line
        // separator; IPv6 addresses are skipped.
        StringBuilder sb = new StringBuilder();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                    sb.append(addr.getHostAddress()).append(System.lineSeparator());
                }
            }
        }
        return sb.toString();
    }

    /** One ping with a two-second deadline. */
    public static boolean isReachable(String host) throws IOException, InterruptedException {
        // Exit code 0 means a reply came back. The call blocks for up to about two seconds while
        // ping runs.
        return Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "2", host}).waitFor() == 0;
    }

    /** The class page's name for the device language, "en_GB" when it has none. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        // Both the full locale string and the bare language code are tried against the supported
        // list, but the map lookup uses only the language code; if the map has no entry for it,
        // the result falls back to "en_GB".
        if (Arrays.asList(LocaleMappings.SUPPORTED_LANGUAGES).contains(locale.toString())
                || Arrays.asList(LocaleMappings.SUPPORTED_LANGUAGES).contains(lang)) {
            Object mapped = LocaleMappings.LANGUAGE_MAP.get(lang);
            if (mapped != null) return (String) mapped;
        }
        return "en_GB";
    }
}
