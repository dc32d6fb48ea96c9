package com.wellavan.insight.sta;

import app.events.AgentSession;
import app.presenter.MainPresenter;
import app.settings2.AppConfig;
import app.settings2.AppConfigManager;
import com.wellavan.insight.sta.service.server.CoreService;
import java.util.Arrays;
import java.util.HashMap;
import network.RetrofitClient;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import runtime.AppRuntime;
import storage.DatabaseHelper;
import util.Logger;

/**
 * Tests share one class loader: before each test's application is created, Robolectric calls this
 * plugin (META-INF/services), which clears the app's singletons as a new process would.
 */
public final class AppState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        reset();
    }

    public static void reset() {
        if (AgentSession.instance != null) AgentSession.instance.stop("test");
        awaitDelayedTasks();
        AgentSession.instance = null;
        AgentSession.sessionView = null;
        AgentSession.connected = false;
        AgentSession.classStarted = false;
        AgentSession.socketHandle = null;
        MainPresenter.connectionManager = null;
        AppConfig.instance = null;
        AppConfigManager.instance = null;
        AppRuntime.instance = null;
        RetrofitClient.instance = null;
        DatabaseHelper.instance = null;
        InsightStudent.instance = null;
        CoreService.webLimitSettings = new HashMap();
        Logger.projection = null;
        Logger.enableLogging = false;
    }

    /** Delayed tasks of the last test (the agent status is sent a few seconds later) run before the next app starts. */
    static void awaitDelayedTasks() {
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream().anyMatch(e ->
                e.getKey().getName().startsWith("pool-") && e.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.stream(e.getValue()).anyMatch(
                        f -> f.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue")))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
