package runtime;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.andserver.Server;

import java.util.LinkedHashMap;
import java.util.Map;

import app.events.Challenge;

import util.Logger;

/**
 * kind 26: the challenges sent to each teacher address. kind 27: the local server's listener,
 * which tells the activity by broadcast that the server started (status 1), stopped (2) or
 * failed (3).
 */
public final class AppRuntime implements Server.ServerListener {
    public static AppRuntime instance;

    public final int kind;
    public final Object target;
    public final Map challenges = new LinkedHashMap();

    public AppRuntime(int kind) {
        this(kind, null);
    }

    public AppRuntime(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The kind 26 instance, created on first use. */
    public static AppRuntime getInstance() {
        if (instance == null) {
            instance = new AppRuntime(26);
        }
        return instance;
    }

    public Challenge getChallenge(String ip) {
        return (Challenge) challenges.get(ip);
    }

    @Override
    public void onStarted() {
        sendStatus(1, "started");
    }

    @Override
    public void onStopped() {
        sendStatus(2, "stopped");
    }

    @Override
    public void onException(Exception e) {
        sendStatus(3, "" + e.getMessage());
    }

    private void sendStatus(int status, String message) {
        Logger.info("CoreService", "server " + message);
        Intent intent = new Intent("com.wellavan.insight.sta.server.receiver");
        intent.putExtra("status", status);
        intent.putExtra("message", message);
        ((Context) target).sendBroadcast(intent);
    }
}
