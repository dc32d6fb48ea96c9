package main;

import app.settings2.DeviceInfo;

import com.wellavan.insight.sta.ui.MainActivity;

import network.TeacherApiManager;
import util.Logger;

/**
 * Sends the agent status (web limiting and blank screen flags) to the teacher. The reply goes to
 * the activity's onSuccess/onError.
 */
public final class AgentStatusTask implements Runnable {
    public final MainActivity activity;
    public final int webLimiting;
    public final int blankScreen;

    public AgentStatusTask(MainActivity activity, int webLimiting, int blankScreen) {
        this.activity = activity;
        this.webLimiting = webLimiting;
        this.blankScreen = blankScreen;
    }

    @Override
    public void run() {
        String agentId = activity.prefs.getString("UniqueId", "");
        Logger.info("MainActivity", "updateSTAgentStatus: " + webLimiting + ", " + blankScreen);
        new TeacherApiManager(activity, activity.chromebook).updateAgentStatus(agentId, new DeviceInfo(activity, Logger.getLimitingStatus(webLimiting, blankScreen)).settings);
    }
}
