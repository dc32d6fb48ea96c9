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
    public final int eventIndex;
    public final int loggerIndex;

    public AgentStatusTask(MainActivity activity, int eventIndex, int loggerIndex) {
        this.activity = activity;
        this.eventIndex = eventIndex;
        this.loggerIndex = loggerIndex;
    }

    @Override
    public void run() {
        MainActivity a = this.activity;
        String agentId = a.prefs.getString("UniqueId", "");
        Logger.info("MainActivity", "updateSTAgentStatus: " + eventIndex + ", " + loggerIndex);
        new TeacherApiManager(a, a.chromebook).updateAgentStatus(agentId, new DeviceInfo(a, Logger.getConfig(eventIndex, loggerIndex)).settings);
    }
}
