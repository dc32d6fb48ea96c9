/*
 * Sets up process-wide state when the app starts: it records whether the device is a Chromebook,
 * publishes the first instance in a static field, prepares an ISServer folder under internal
 * files, attaches a process lifecycle observer, and registers a boot receiver and a
 * managed-restrictions receiver. When the saved enhanced-security flag is on, the stored key is
 * copied into the AppConfig singleton. onTerminate unregisters both receivers and clears the
 * student name. Errors inside either callback's try blocks are swallowed or only printed, so
 * startup continues past them.
 */
package com.wellavan.insight.sta;

import projection.CompatUtils;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.wellavan.insight.sta.util.BootReceiver;

import state.AppStateHolder;

import app.settings2.AppLifeCycleObserver;
import app.settings2.AppConfig;
import app.settings2.AppConfigManager;

import java.io.File;

import util.Logger;

import prefs.PreferenceUtil;

public class InsightStudent extends Application {
    public static InsightStudent instance;

    public BootReceiver bootReceiver;
    public boolean chromebook = false;
    public File serverDir;

    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            // On any failure chromebook stays false and startup continues.
            chromebook = Logger.isChromebook(getApplicationContext());
        } catch (Throwable th) {
        }
        try {
            // Only the first Application object sets instance and serverDir; a later one still
            // registers its own observer and receivers below.
            if (instance == null) {
                instance = this;

                if (serverDir == null) {
                    serverDir = new File(getFilesDir(), "ISServer");
                    if (!serverDir.exists()) {
                        serverDir.mkdirs();
                    } else if (!serverDir.isDirectory()) {
                        serverDir.delete();
                        serverDir.mkdirs();
                    }
                }
            }

            AppLifeCycleObserver lifecycleObserver = new AppLifeCycleObserver(getApplicationContext());
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

            bootReceiver = new BootReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("com.wellavan.insight.sta.action.REGISTER");
            // From API 33 (Tiramisu) on, registration goes through CompatUtils instead of the
            // direct call used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CompatUtils.registerBootReceiver(getApplicationContext(), bootReceiver, intentFilter);
            } else {
                getApplicationContext().registerReceiver(bootReceiver, intentFilter);
            }

            SharedPreferences preferences = PreferenceUtil.getPreferences(getApplicationContext());
            boolean isEnabled = preferences.getBoolean("EnableEnhancedSecurity", false);
            if (isEnabled) {
                AppConfig config = AppConfig.getInstance();
                // If no key was saved, an empty string becomes the class id; initKey runs only
                // after useConnector and classId are set.
                String key = preferences.getString("EnhancedSecurityKey", "");
                config.useConnector = true;
                config.classId = key;
                config.initKey();
            }

            // Listen for changes to the app's managed restrictions
            AppConfigManager configManager = AppConfigManager.getInstance(getApplicationContext());
            // The receiver is kept on the manager so onTerminate can unregister it from the same
            // context it was registered with.
            AppStateHolder restrictionsReceiver = configManager.restrictionsReceiver = new AppStateHolder(1, configManager);
            IntentFilter restrictionsFilter = new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
            configManager.context.registerReceiver(restrictionsReceiver, restrictionsFilter);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        try {
            if (bootReceiver != null) {
                getApplicationContext().unregisterReceiver(bootReceiver);
            }
            AppConfig.getInstance().studentName = "";
            AppConfigManager configManager = AppConfigManager.getInstance(getApplicationContext());
            AppStateHolder restrictionsReceiver = configManager.restrictionsReceiver;
            // Clearing the field after unregistering makes a repeated call find null and skip a
            // second unregister.
            if (restrictionsReceiver != null) {
                configManager.context.unregisterReceiver(restrictionsReceiver);
                configManager.restrictionsReceiver = null;
            }
        } catch (Throwable e) {

        }
    }
}
