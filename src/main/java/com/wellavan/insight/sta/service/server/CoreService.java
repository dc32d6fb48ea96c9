package com.wellavan.insight.sta.service.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import common.Defaults;
import runtime.AppRuntime;

import app.lifecycle.ContextSettings;
import app.lifecycle.DefaultSettings;
import app.lifecycle.LifecycleTask;

/**
 * Owns one ContextSettings server on port 8890. Start and stop are handed to the AppRuntime
 * executor instead of running inline in the lifecycle callback.
 */
public class CoreService extends Service {

    public static HashMap sessions = new HashMap();
    public ContextSettings server;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        String logTag = Defaults.name;
        DefaultSettings config = new DefaultSettings(this);
        config.port = 8890;
        // 15 seconds is 15000 ms. The min only guards the int cast.
        config.timeout = (int) Math.min(TimeUnit.SECONDS.toMillis(15), Integer.MAX_VALUE);
        config.runtime = new AppRuntime(27, this);
        this.server = new ContextSettings(config);
    }

    public void onDestroy() {
        if (this.server.running)
            ((ExecutorService) AppRuntime.getInstance().executor).execute(new LifecycleTask(this.server, 1));
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!server.running)
            ((ExecutorService) AppRuntime.getInstance().executor).execute(new LifecycleTask(this.server, 0));
        // After a kill, the system recreates the service and calls this again. The running check
        // keeps a live server from being started twice.
        return Service.START_STICKY;
    }

}
