/*
 * Runs an AndServer web server on port 8890 with a 15-second timeout and an AppRuntime listener,
 * built once in onCreate. onStartCommand starts it only when it is not already running and returns
 * START_STICKY, and onDestroy shuts it down before the superclass cleanup.
 */
package com.wellavan.insight.sta.service.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import runtime.AppRuntime;

/**
 * Owns one AndServer server on port 8890. Start and stop run on AndServer's own executor
 * instead of inline in the lifecycle callback.
 */
public class CoreService extends Service {

    public static HashMap webLimitSettings = new HashMap();
    public Server server;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        Server.Builder config = AndServer.webServer(this);
        config.port(8890);
        config.timeout(15, TimeUnit.SECONDS);
        config.listener(new AppRuntime(27, this));
        // server is assigned only here, so onStartCommand and onDestroy rely on the Service
        // lifecycle calling onCreate first.
        this.server = config.build();
    }

    public void onDestroy() {
        if (this.server.isRunning())
            this.server.shutdown();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!server.isRunning())
            this.server.startup();
        return Service.START_STICKY;
    }

}
