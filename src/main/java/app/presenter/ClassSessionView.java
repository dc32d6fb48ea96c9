package app.presenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class-session events the session hands to the main screen's presenter.
 */
public interface ClassSessionView {
    void onClassEnd();

    void onClassStart(String teacherAgentId, String teacherName);

    void onClassIdChanged(String classId);

    void onUpdateSettings(JSONObject data) throws JSONException;

    void checkConnection();

    void onUnsubscribe();

    void onStartWebLimiting(JSONObject data, String agentId, String classId);
}
