/*
 * Compares the managed app restrictions against the copy last saved in SharedPreferences and, when
 * they differ, stores the new values and pushes them into the running main screen.
 * applyRestrictions builds savedConfig from preferences and currentConfig from the
 * RestrictionsManager bundle plus manifest defaults, then compares their toString forms. It saves
 * only when both student name and class id are non-empty. It writes two key sets in order: the
 * app.config.* keys that the next comparison reads, then the ClassID, StudentName and connector
 * keys, with the connector address normalized first. If a mainHolder is set, the screen then gets
 * its base URL, class id and display state reset.
 */
package app.settings2;

import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;

import com.wellavan.insight.sta.ui.MainActivity;

import app.presenter.ActivityHolder;

import state.AppStateHolder;

import network.RetrofitClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import prefs.PreferenceUtil;

import util.Logger;

public final class AppConfigManager {

    public final Context context;
    public final SharedPreferences preferences;
    /**
     * Built once with the first Context passed to getInstance; the contexts of later calls are
     * ignored.
     */
    public static AppConfigManager instance;
    public AppConfig savedConfig;
    public AppConfig currentConfig;
    public AppStateHolder restrictionsReceiver;
    /**
     * Stays null until a caller sets it; while it is null, saved changes reach preferences but not
     * the screen.
     */
    public ActivityHolder mainHolder ;

    public static AppConfigManager getInstance(final Context context){
        if(instance == null){
            instance = new AppConfigManager(context);
        }
        return instance;
    }

    public AppConfigManager(final Context context){
        this.context = context;
        preferences = PreferenceUtil.getPreferences(context);
        mainHolder =null ;
    }

    public void applyRestrictions(){
        savedConfig = new AppConfig(preferences);
        final RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        final Bundle restrictions = rm.getApplicationRestrictions();
        final List<RestrictionEntry> restrictionEntries = rm.getManifestRestrictions(context.getApplicationContext().getPackageName());
        currentConfig = new AppConfig(restrictions, restrictionEntries);
        // toString covers all four settings, so a change in any one of them, including a new
        // default, triggers the save path.
        if(!currentConfig.toString().equals(savedConfig.toString())){
            Log.v("AppConfigManager", "App configuration changed. Going to save...");
            boolean result;
            // If either field is empty, nothing is stored and result is false. The saved copy is
            // then unchanged, so the next call sees the same difference again.
            if (!TextUtils.isEmpty(currentConfig.studentName) && !TextUtils.isEmpty(currentConfig.classId)) {
                preferences.edit()
                        .putString("app.config.studentName", currentConfig.studentName)
                        .putString("app.config.classId", currentConfig.classId)
                        .putString("app.config.connectorAddress", (String) currentConfig.secret)
                        .putBoolean("app.config.useConnector", currentConfig.useConnector)
                        .commit();
                Log.v("AppSettings", "App configuration saved in preferences. Going to save main app settings...");
                final String displayUrl;
                if (currentConfig.useConnector) {
                    // The display value keeps the address as configured, while ConnectorUrl
                    // receives the normalized URL or an empty string.
                    displayUrl = (String) currentConfig.secret;
                    // Normalizes the connector address to a URL and accepts it only for an IP host with a valid port
                    Pair<Boolean, String> urlCheck = new Pair<>(Boolean.FALSE, "");
                    if (!TextUtils.isEmpty((String) currentConfig.secret)) {
                        String host = (String) currentConfig.secret;
                        String url;
                        if (!host.startsWith("http://") && !host.startsWith("https://")) {
                            url = "http://".concat(host);
                        } else {
                            url = host;
                            host = host.substring(host.indexOf("://") + 3);
                        }
                        final int port;
                        if (host.contains(":")) {
                            final int index = host.indexOf(":");
                            // A suffix of one to five digits is parsed and any other suffix gives
                            // port 0. Example: "99999" parses but then fails the range check
                            // below, and "80a" becomes 0 and is rejected.
                            port = host.substring(index + 1).matches("\\d{1,5}") ? Integer.parseInt(host.substring(index + 1)) : 0;
                            host = host.substring(0, index);
                        } else {
                            url = url + ":8890";
                            port = 8890;
                        }
                        // Only an IP literal host with a port from 1 to 65535 is accepted. A host
                        // name leaves urlCheck at false and an empty string.
                        if (port >= 1 && port <= 65535 && Patterns.IP_ADDRESS.matcher(host).matches()) {
                            try {
                                new URL(url);
                                urlCheck = new Pair<>(Boolean.TRUE, url);
                            } catch (MalformedURLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // A rejected address turns the connector off and clears the URL. The
                    // app.config.* copy was already written with the raw values, so the next
                    // comparison still matches the restrictions.
                    currentConfig.useConnector = urlCheck.first;
                    currentConfig.secret = urlCheck.second;
                    Log.v("AppSettings", "App configuration: " + currentConfig);
                } else {
                    // With the connector off, both the stored and displayed URLs are empty.
                    currentConfig.secret = "";
                    displayUrl = "";
                }
                result = preferences.edit()
                        .putString("ClassID", currentConfig.classId)
                        .putString("StudentName", currentConfig.studentName)
                        .putString("ConnectorUrl", (String) currentConfig.secret)
                        .putString("DisplayConnectorUrl", displayUrl)
                        .putBoolean("UseConnector", currentConfig.useConnector)
                        .commit();
            } else {
                result = false;
            }
            // result reflects only whether the second commit succeeded.
            if(result ){
                final ActivityHolder holder = mainHolder;
                if( holder != null ){
                    final AppConfig config = currentConfig;
                    final MainActivity activity = holder.activity;
                    // The screen is updated only once its class model exists. The base URL is set
                    // to the normalized URL, which may be empty, and CLASS_URL is cleared.
                    if( activity.viewModel.classModel != null ){
                        Logger.enableLogging = true;
                        Logger.debug("MainActivity", "setRestrictionsChangeCallback->onChange lambda: " + config.toString());
                        RetrofitClient.getInstance().updateBaseUrl((String) config.secret);
                        activity.viewModel.classModel.classId.setValue(config.classId);
                        activity.viewModel.setDisplayEnabled(false);
                        activity.prefs.edit().putString("CLASS_URL", "").apply();
                        activity.applyAgentStatus(0, 0, true, true);
                    }
                }
            }
        } else {
            Log.v("AppConfigManager", "No change in the App configuration");
        }
    }
}
