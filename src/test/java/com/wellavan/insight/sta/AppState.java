package com.wellavan.insight.sta;

import app.events.AgentSession;
import app.presenter.MainPresenter;
import app.settings2.AppConfig;
import app.settings2.AppConfigManager;
import com.wellavan.insight.sta.service.server.CoreService;
import java.util.HashMap;
import network.RetrofitClient;
import runtime.AppRuntime;
import storage.DatabaseHelper;
import util.Logger;

/** Tests share one class loader: this clears the app's singletons after a test, as a new process would. */
public final class AppState {
    public static void reset() {
        if (AgentSession.instance != null) AgentSession.instance.stop("test");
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
}
