/*
 * Receives JSON commands from the class web page and dispatches them to MainPresenter,
 * MainActivity or the agent session. onMobilePerformAction parses the string into a PerformAction
 * and switches on its cmd field. Where a command needs raw fields, it reads them again from the
 * same string with JSONObject. The host is cast to MainPresenter and its view to MainActivity, so
 * both must be those types. Any exception, including malformed JSON or a missing data object, is
 * logged and the command is dropped.
 */
package app.browser2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.data.model.BlankScreen;
import com.wellavan.insight.sta.data.model.PerformAction;
import com.wellavan.insight.sta.data.model.ScreenshotSettings;
import com.wellavan.insight.sta.data.model.WebLimitRule;
import com.wellavan.insight.sta.service.server.CoreService;
import com.wellavan.insight.sta.ui.MainActivity;
import com.google.gson.Gson;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.events.AgentInterface;
import app.events.AgentSession;
import util.Logger;
import prefs.PreferenceUtil;
import app.presenter.ActivityRef;
import app.presenter.ChatUiTask;
import app.presenter.ClassSessionView;
import app.presenter.BlankScreenTask;
import app.presenter.LaunchUrlTask;
import app.presenter.MainPresenter;
import app.presenter.MainViewModel;
import app.settings2.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Methods marked with the @JavascriptInterface annotation can be called from JavaScript. This class
 * provides methods for callbacks from the web view.
 */
public final class ClassJsInterface {

  /**
   * Cast to MainPresenter on each call; a null host makes every call do nothing.
   */
  public final ClassSessionView host;

  public ClassJsInterface(ClassSessionView host) {
    this.host = host;
  }

  /**
   * The WebView calls this on its own background thread, not the UI thread, which is why some
   * branches post their work with runOnUiThread.
   */
  @JavascriptInterface
  public void onMobilePerformAction(String actions) {
    Logger.info("ClassJsInterface", "onMobilePerformAction: " + actions);
    if (host != null) {
      MainPresenter presenter = (MainPresenter) host;
      Context context = presenter.context;
      try {
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        Gson gson = new Gson();
        // An empty string or a JSON null gives a null action, which returns without doing
        // anything.
        PerformAction action = gson.fromJson(actions, PerformAction.class);
        if (action == null) {
          return;
        }
        ActivityRef view = presenter.view;
        switch (action.cmd) {
          case "sendAction":
            {
              // For example, {"cmd":"sendAction","data":{...}} gets targetType 2, the teacher
              // agent id, this device's UniqueId and its encrypted form added before sending.
              // accumulate turns a key that already exists into an array instead of replacing it.
              JSONObject data = new JSONObject(actions).getJSONObject("data");
              data.accumulate("targetType", 2);
              data.accumulate("consoleAgentId",
                      PreferenceUtil.getPreferences(context).getString("TeacherAgentId", ""));
              String uniqueId = preferences.getString("UniqueId", "");
              data.accumulate("initiatorAgentId", uniqueId);
              data.accumulate("secretData", AppConfig.getInstance().encrypt(uniqueId));
              ((AgentSession) MainPresenter.connectionManager).sendAction(data);
              return;
            }
          case "startWebLimiting":
            {
              // On Chromebooks the raw data object goes to the presenter with the device and class
              // ids; elsewhere it is converted to a WebLimitRule and applied locally.
              if (((MainActivity) view).chromebook) {
                presenter.onStartWebLimiting(new JSONObject(actions).getJSONObject("data"),
                        preferences.getString("UniqueId", ""),
                        preferences.getString("ClassID", "Class101"));
                return;
              }
              // Round-tripping through toJsonTree converts the untyped data that Gson produced
              // into the typed rule.
              WebLimitRule rule = gson.fromJson(gson.toJsonTree(action.data), WebLimitRule.class);
              rule.start = true;
              ((MainActivity) view).applyWebLimit(rule);
              return;
            }
          case "startBlankScreen":
            {
              // The screen is flagged as shown, but this branch uses it no further.
              // BlankScreenTask kind 9 runs on the UI thread, and a local broadcast asks for the
              // main activity to come to the foreground.
              BlankScreen screen = gson.fromJson(gson.toJsonTree(action.data), BlankScreen.class);
              if (screen != null) {
                screen.show = true;
                MainActivity activity = (MainActivity) view;
                Logger.info("MainActivity", "onShowBlankScreen...");
                activity.runOnUiThread(new BlankScreenTask(activity, 9));
                LocalBroadcastManager.getInstance(activity.getApplicationContext())
                        .sendBroadcast(new Intent("com.wellavan.insight.sta.BRING_MAIN_ACTIVITY_TO_FG_ACTION"));
              }
              return;
            }
          case "stopWebLimiting":
            {
              // Clearing the shared settings map and then applying a null rule removes the web
              // limits; onClassEnd clears the same map.
              CoreService.webLimitSettings = new HashMap<>();
              ((MainActivity) view).applyWebLimit(null);
              return;
            }
          case "switchBackToClass":
            {
              MainActivity activity = (MainActivity) view;
              Logger.info("MainActivity", "onSwitchBackToClass...");
              activity.refreshView();
              if (activity.viewModel.classModel != null) {
                activity.runOnUiThread(new ChatUiTask(activity, false, 0));
              }
              return;
            }
          case "sendMessage":
            {
              MainActivity activity = (MainActivity) view;
              Logger.info("MainActivity", "onSendMessage...");
              if (activity.viewModel.classModel != null) {
                activity.runOnUiThread(new ChatUiTask(activity, true, 0));
              }
              return;
            }
          case "stopBlankScreen":
            ((MainActivity) view).stopBlankScreen();
            return;
          case "launchUrl":
            {
              // Only a non-empty string URL acts. On Chromebooks it opens through launchChromeUrl;
              // elsewhere it opens only when the web-limit model exists.
              Object data = action.data;
              if (data instanceof String) {
                String url = (String) data;
                MainActivity activity = (MainActivity) view;
                Logger.info("MainActivity", "onLaunchUrl...");
                if (!TextUtils.isEmpty(url)) {
                  if (activity.chromebook) {
                    activity.launchChromeUrl(url);
                    return;
                  }
                  MainViewModel model = activity.viewModel;
                  if (model != null && model.webLimitModel != null) {
                    activity.runOnUiThread(new LaunchUrlTask(activity, url, 1));
                  }
                  return;
                }
              }
              return;
            }
          case "sssettingschanged":
            {
              Object data = action.data;
              if (data instanceof String) {
                // Here data is itself a JSON string, so it is parsed a second time into
                // ScreenshotSettings.
                ScreenshotSettings settings = gson.fromJson((String) data,
                        ScreenshotSettings.class);
                if (settings != null) {
                  ((MainActivity) view).onScreenshotSettingsChanged(settings);
                  return;
                }
              }
              return;
            }
          case "onClassStart":
            {
              Logger.info("MainPresenter", "performAction.handlerFunctionName: actions: " + actions);
              JSONObject data = new JSONObject(actions).getJSONObject("data");
              AgentInterface agent = MainPresenter.connectionManager;
              // getString throws if agentId is missing, which falls into the catch and skips the
              // status refresh.
              String agentId = data.getString("agentId");
              ((AgentSession) agent).setAgentId(agentId);
              ((MainActivity) view).refreshAgentStatus();
              return;
            }
          case "onClassEnd":
            {
              CoreService.webLimitSettings = new HashMap<>();
              ((MainActivity) view).onClassEnd();
              return;
            }
          case "launchSettings":
            ((MainActivity) view).navigateTo(R.id.navigation_settings);
            return;
          case "setClassName":
            {
              // optString falls back to the stored ClassID and then to Class101; only Chromebooks
              // post the name to the title.
              String className = new JSONObject(actions).getJSONObject("data")
                      .optString("className", preferences.getString("ClassID", "Class101"));
              MainActivity activity = (MainActivity) view;
              if (activity.chromebook) {
                activity.viewModel.classModel.classId.postValue(className);
              }
              return;
            }
          case "bringAppToForeground":
            {
              // A missing alwaysOnTop defaults to false.
              boolean alwaysOnTop = new JSONObject(actions).getJSONObject("data")
                      .optBoolean("alwaysOnTop", false);
              ((MainActivity) view).bringAppToForeground(alwaysOnTop);
              return;
            }
          case "removeAlwaysOnTop":
            {
              boolean alwaysOnTop = new JSONObject(actions).getJSONObject("data")
                      .optBoolean("alwaysOnTop", false);
              Logger.info("MainActivity", "MainActivity: removeAlwaysOnTop ..." + alwaysOnTop);
              return;
            }
          default:
            {
              // Unknown commands are logged as warnings, and only when Logger.enableLogging is
              // set.
              String message = "unknown command: " + action.cmd;
              if (Logger.enableLogging) {
                Log.w("FARIS#", String.format("%s: %s", "MainPresenter", message));
              }
              return;
            }
        }
      } catch (Exception e) {
        Logger.error("MainPresenter", "Exception: onMobilePerformAction...", e);
      }
    }
  }
}
