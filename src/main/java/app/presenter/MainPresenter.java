/*
 * Connects classroom session events to the main screen. The constructor registers the presenter
 * with the AgentSession singleton, and the session then calls the ClassSessionView handlers here
 * for class start and end, class id changes, settings pushes and unsubscribe. Each handler casts
 * the stored view to MainActivity and works through that activity's view model, its preferences
 * and its own methods. Web limit settings are also written to the static
 * CoreService.webLimitSettings map, which that service shares. checkConnection either starts a
 * connect or, when the session is already connected, subscribes.
 */
package app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import app.browser2.ClassViewModel;
import app.events.AgentInterface;
import app.events.AgentSession;

import com.wellavan.insight.sta.data.model.BlankScreen;
import com.wellavan.insight.sta.data.model.WebLimitRule;
import com.wellavan.insight.sta.service.server.CoreService;
import com.wellavan.insight.sta.ui.MainActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import network.RetrofitClient;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceUtil;
import util.Logger;

public final class MainPresenter implements ClassSessionView {
    public final Context context;
    public final ActivityRef view;
    /**
     * Wall-clock milliseconds recorded once construction has finished.
     */
    public long lastAlertTime;
    /**
     * Static, so each new presenter overwrites it. The handlers cast it to AgentSession, so it
     * must hold that type.
     */
    @SuppressWarnings("StaticFieldLeak")
    public static AgentInterface connectionManager;


    /**
     * Registers this instance as the static connection manager holder and as the session's event
     * listener, so the most recently built presenter receives all events. checkConnection runs
     * before lastAlertTime is set, so lastAlertTime is still 0 while it runs.
     */
    public MainPresenter(Context context, ActivityRef view) {
        this.context = context;
        this.view = view;
        connectionManager = AgentSession.getInstance(context);
        Logger.info("EventServiceImpl", "EventServiceImpl:setEventListener");
        AgentSession.sessionView = this;

        // The view must be a MainActivity, or this cast throws ClassCastException; every handler
        // below makes the same cast.
        MainActivity activity = (MainActivity) view;
        activity.presenter = this;
        Logger.info("MainActivity", "initView subscribe");
        activity.presenter.checkConnection();
        lastAlertTime = System.currentTimeMillis();
    }

    /**
     * Replaces the whole static map instead of merging into it, so earlier entries are dropped.
     * Gson turns the JSON text into nested Maps and Lists, with numbers as Double. That result is
     * stored under webLimiting, next to the current Retrofit base URL and the given agent and
     * class ids.
     */
    public static void storeWebLimitSettings(JSONObject settings, String agentId, String classId) {
        HashMap<String, Object> bundle = new HashMap<>();
        String url = RetrofitClient.getInstance().baseUrl;
        bundle.put("serverUrl", url);
        bundle.put("agentId", agentId);
        bundle.put("classId", classId);
        bundle.put("webLimiting", new Gson().fromJson(settings.toString(), Map.class));

        CoreService.webLimitSettings = bundle;
    }

    @Override
    public void onClassEnd() {
        Logger.debug("MainPresenter", "onClassEnd");

        // Stores an empty string instead of removing the key, so later reads of TeacherAgentId
        // return "" rather than their own default.
        PreferenceUtil.getPreferences(this.context).edit().putString("TeacherAgentId", "").apply();
        MainActivity activity = (MainActivity) this.view;
        Logger.resetActivityState(activity);
        activity.onClassEnd();
    }

    @Override
    public void onClassStart(final String teacherAgentId, final String teacherName) {
        // The getInstance result is cast to AgentSession, so the singleton must be that type.
        Logger.debug("MainPresenter", "onClassStart: "+teacherName);
        ((AgentSession)AgentSession.getInstance(context)).startClass(teacherAgentId);
        ((MainActivity)this.view).refreshAgentStatus();
    }

    @Override
    public void onClassIdChanged(String classId) {
        // Null or empty ids are ignored. Otherwise the activity is marked as removed from its
        // class, the new id is saved, the current class is ended, and the class model and
        // controller are reset.
        if (!TextUtils.isEmpty(classId)) {
            MainActivity activity = (MainActivity) this.view;
            activity.viewModel.removedFromClassLive.postValue(Boolean.TRUE);
            // apply updates the in-memory preferences at once, so the getString below returns this
            // classId rather than the Class101 default.
            activity.prefs.edit().putString("ClassID", classId).apply();
            Logger.resetActivityState(activity);
            activity.onClassEnd();
            ClassViewModel classModel = activity.viewModel.classModel;
            String storedClassId = activity.prefs.getString("ClassID", "Class101");
            classModel.classId.postValue(storedClassId);
            activity.resetController();
        }
    }

    @Override
    public void onUpdateSettings(JSONObject data) throws JSONException {
        SharedPreferences prefs = PreferenceUtil.getPreferences(this.context);
        // A missing student object makes getJSONObject throw JSONException out of this method,
        // before any preference or later section is touched.
        JSONObject studentSettings = data.getJSONObject("student");
        // When the keys are absent, thumbnails default to enabled with a frequency of 5. The
        // enable value also decides at the end whether the projection task is posted.
        boolean enable = studentSettings.optBoolean("enableThumbnail", true);
        prefs.edit()
                .putBoolean("enableThumbnail", enable)
                .putInt("thumbnailFrequency", studentSettings.optInt("thumbnailFrequency", 5))
                .apply();

        // When nothing is stored, these default to "" and Class101. They become the agent and
        // class ids in the stored web limit map.
        String UID = prefs.getString("UniqueId", "");
        String classID = prefs.getString("ClassID", "Class101");

        // The web limit, chat and blank screen sections each have their own try block, so a
        // missing or malformed section is only logged and the other sections still apply.
        try {
            JSONObject webLimitSettingJson = data.getJSONObject("webLimiting");
            boolean webLimitModeOnOff = webLimitSettingJson.optBoolean("webLimitModeOnOff", false);
            WebLimitRule webLimitRule = Logger.parseWebLimitRule(webLimitSettingJson);
            // The parsed start value is replaced by webLimitModeOnOff, which is false when absent,
            // so a rule without that flag is treated as off.
            webLimitRule.start = webLimitModeOnOff;
            if (webLimitRule.start) {
                storeWebLimitSettings(webLimitSettingJson, UID, classID);
            } else {
                // Turning the mode off clears the shared map to empty instead of leaving the
                // previous settings in place.
                CoreService.webLimitSettings = new HashMap<>();
            }
            MainActivity activity = (MainActivity) view;
            Logger.debug("MainActivity", "onUpdateWebLimitSettings...");
            MainViewModel viewModel = activity.viewModel;
            if (viewModel != null) {
                viewModel.setWebLimitRule(webLimitRule);
                // The rule is applied immediately only while the activity is resumed; otherwise it
                // is held only in the view model's live data.
                if (webLimitRule.start && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    activity.applyWebLimit(webLimitRule);
                }
            }
        } catch (Exception e) {
            Logger.error("MainPresenter", "Exception at onUpdateWebLimitSettings from settings changed", e);
        }

        try {
            JSONObject chatSettings = data.getJSONObject("chat");
            boolean disableChat = chatSettings.optBoolean("disableChat", false);
            MainViewModel viewModel = ((MainActivity) view).viewModel;
            if (viewModel != null) {
                // postValue allows this to run off the main thread. A missing disableChat key
                // leaves chat enabled.
                viewModel.chatDisabledLive.postValue(disableChat);
            }
        } catch (Exception e) {
            Logger.error("MainPresenter", "Exception at onUpdateWebLimitSettings from settings changed", e);
        }

        try {
            JSONObject blankScreenJson = data.getJSONObject("teacher");
            BlankScreen blankScreenResponse = new BlankScreen();
            blankScreenResponse.message = blankScreenJson.optString("blankScreenMessage", "");
            boolean displayImage = blankScreenJson.optBoolean("displayBlankScreenImage", false);
            // imageUrl is read only when displayBlankScreenImage is true; otherwise it keeps
            // whatever default BlankScreen gives it.
            if (displayImage) blankScreenResponse.imageUrl = blankScreenJson.optString("blankScreenImageUrl", "");
            blankScreenResponse.displayBlankScreenImage = displayImage;

            MainActivity activity = (MainActivity) view;
            // Copies the current show flag, so a settings change updates the message and image
            // without showing or hiding the blank screen. If there is no current value, show is
            // false.
            blankScreenResponse.show = activity.viewModel.blankScreenLive.getValue() != null
                    && activity.viewModel.blankScreenLive.getValue().show;
            // When there is neither a message nor an image URL, nothing is posted and the existing
            // blank screen state stays as it is.
            if (!TextUtils.isEmpty(blankScreenResponse.message) || !TextUtils.isEmpty(blankScreenResponse.imageUrl)) {
                Logger.debug("MainActivity", "onUpdateBlankScreenSettings...");
                MainViewModel viewModel = activity.viewModel;
                if (viewModel != null) {
                    viewModel.blankScreenLive.postValue(blankScreenResponse);
                }
            }
        } catch (Exception e) {
            Logger.error("MainPresenter", "Exception at onUpdateBlankScreenSettings from settings changed", e);
        }

        Logger.debug("MainPresenter", "onUpdateSettings - Going to call onStartProjection, enableThumbnail = "+enable);
        // The task is posted only when thumbnails are enabled, so turning them off in settings
        // posts nothing here.
        if (enable) {
            Logger.debug("MainPresenter", "onStartProjection - Settings changed Going to call startClassRoomServiceWithProjection...");
            MainActivity activity = (MainActivity) view;
            synchronized (activity) {
                // Starts the classroom service with projection on the UI thread
                activity.runOnUiThread(new BlankScreenTask(activity, 4));
            }
        }
    }

    @Override
    public void checkConnection() {
        // The connection counts only in the stored mode. In socket mode the handle, its info and its
        // connected flag must all be present, on a socket opened for the stored connector address.
        // Otherwise the static flag decides.
        AgentSession session = (AgentSession) connectionManager;
        boolean isConnected = session.useSocket == session.prefs.getBoolean("UseConnector", false)
                && (session.useSocket
                ? (AgentSession.socketHandle != null
                    && AgentSession.socketHandle.id() != null
                    && AgentSession.socketHandle.connected()
                    && session.prefs.getString("ConnectorUrl", "").equals(session.socketUrl))
                : AgentSession.connected);

        // When not connected, only connect is called. The alert, the download and subscribe happen
        // only on the connected branch.
        if (!isConnected) {
            Logger.info("MainPresenter", "Going to call connect!");

            ((AgentSession)connectionManager).connect();
        } else {
            ((MainActivity) this.view).showAlert("Connected", false);
            // A failed download is logged and subscribe still runs.
            try {
                ((MainActivity) this.view).downloadStudentViewHtml();
            } catch (Exception e) {
                Logger.error("MainPresenter", "Failed to download student view html", e);
            }
            ((AgentSession)connectionManager).subscribe();
        }
    }

    @Override
    public void onUnsubscribe() {
        // Local class state is cleared before the unsubscribe event is emitted to the session.
        MainActivity activity = (MainActivity) this.view;
        Logger.resetActivityState(activity);
        activity.onClassEnd();
        ((AgentSession)connectionManager).emit("unsubscribe");
    }

    @Override
    public void onStartWebLimiting(@NonNull JSONObject data, String agentId, String classId) {
        // If parsing throws, nothing is stored or applied. Unlike onUpdateSettings, this applies
        // the rule without checking the lifecycle state or webLimitModeOnOff, and it does not
        // update the view model.
        try {
            WebLimitRule webLimitRule = Logger.parseWebLimitRule(data);
            storeWebLimitSettings(data, agentId, classId);
            ((MainActivity) this.view).applyWebLimit(webLimitRule);
        } catch (Exception e) {
            Logger.error("MainPresenter", "Exception at onStartWebLimiting from settings changed", e);
        }
    }
}
