/*
 * Keeps one process-wide session, created lazily by getInstance, and an agent id that is generated
 * once and kept under UniqueId. connect picks Socket.IO or UDP from the UseConnector preference.
 * In UDP mode, a UdpListener thread feeds a UdpMessageHandler on the main looper, and handleStart,
 * for a START message, opens a socket to the teacher. Socket events go to ServiceEventCallback by
 * kind. The socket handle and the state flags are static, so they outlive any one instance.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wellavan.insight.sta.data.model.LimitingStatus;
import com.wellavan.insight.sta.data.model.UDPMessage;

import app.presenter.ClassSessionView;
import app.presenter.MainPresenter;
import app.settings2.DeviceInfo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.RetrofitClient;
import network.TeacherApiManager;

import org.json.JSONObject;

import prefs.PreferenceUtil;

import udp.UdpSender;

import util.Logger;

/**
 * The student's link to the teacher: a Socket.IO session to the connector address, or, without
 * a connector, UDP discovery on port 8889 until a teacher sends START with its own address.
 */
public final class AgentSession implements AgentInterface {
    public static AgentSession instance;
    public static ClassSessionView sessionView;
    public static boolean connected;
    public static boolean classStarted;
    public static Socket socketHandle;

    public final Context context;
    public final SharedPreferences prefs;
    public final String agentName;
    public final String agentId;
    public final UdpSender sender;
    public final ExecutorService executor;
    public Handler handler;
    public UdpListener udpListener;
    public String lastAction = "";
    public boolean useSocket;
    public String socketUrl;

    /**
     * The application context is used so that the singleton does not hold on to an activity.
     */
    public static AgentInterface getInstance(Context context) {
        if (instance == null) {
            instance = new AgentSession(context.getApplicationContext());
        }
        return instance;
    }

    public AgentSession(Context context) {
        this.context = context;
        this.prefs = PreferenceUtil.getPreferences(context);
        // The id is made once and then reused, so the teacher sees the same agent id across
        // restarts.
        String id = prefs.getString("UniqueId", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("UniqueId", id).apply();
        }
        this.agentId = id;
        this.agentName = Build.MODEL;
        this.sender = new UdpSender();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Does nothing while the UDP listener, or the socket to the stored connector address, is already up.
     * A change of the stored mode first closes what the other mode opened, as stop() does.
     */
    public void connect() {
        boolean useConnector = prefs.getBoolean("UseConnector", false);
        // While useSocket still holds the old mode, the old connection is torn down. lastAction is
        // passed back so that the stored reason stays the same.
        if (useConnector != useSocket) {
            stop(lastAction);
        }
        useSocket = useConnector;
        if (useSocket) {
            String url = prefs.getString("ConnectorUrl", "");
            // A socket is reopened only when there is none, when it is inactive, or when the
            // stored connector address has changed since the last openSocket.
            if (socketHandle == null || !socketHandle.isActive() || !url.equals(socketUrl)) {
                openSocket(url);
            }
        } else if (udpListener == null || !udpListener.running) {
            // A fresh handler replaces the Handler that stop() installs to drop messages, and it
            // carries the current student name.
            handler = new UdpMessageHandler(Looper.getMainLooper(), this, prefs.getString("StudentName", ""));
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            udpListener = new UdpListener(this, wifi.createMulticastLock("AgentSession"));
            // running is set before the thread starts, so a quick second connect() sees the
            // listener as up and does not start another one.
            udpListener.running = true;
            new Thread(udpListener).start();
        }
    }

    /** A START from a verified teacher: connect to it at the port the message names (default 8890). */
    public static void handleStart(AgentSession session, UDPMessage message) {
        // The message is split on the bar character, keeping empty fields (limit -1). The port is
        // the fifth field, and a missing or empty one falls back to 8890. Example: x|x|x|x|9000
        // gives port 9000, and x|x|x|x| gives 8890.
        String[] fields = message.actualMessage().split("\\|", -1);
        String port = fields.length > 4 && !TextUtils.isEmpty(fields[4]) ? fields[4] : "8890";
        // The teacher's address is stored here and is cleared again by resetSession.
        session.prefs.edit().putString("TeacherIP", message.getIpAddress()).apply();
        session.openSocket("http://" + message.getIpAddress() + ":" + port);
    }

    public void openSocket(String url) {
        Logger.info("EventServiceImpl", "connect: " + url);
        // Any earlier socket is disconnected before a new one is made. Retrofit is pointed at the
        // same address, so REST calls reach the same server.
        if (socketHandle != null) {
            socketHandle.disconnect();
        }
        RetrofitClient.getInstance().updateBaseUrl(url);
        socketUrl = url;
        try {
            IO.Options options = new IO.Options();
            // forceNew makes the client build a new manager instead of reusing a cached connection
            // to the same address.
            options.forceNew = true;
            // The query tells the server which agent and class this is; if no ClassID is stored,
            // Class101 is sent.
            options.query = "agentId=" + agentId + "&classId=" + prefs.getString("ClassID", "Class101");
            Socket socket = IO.socket(url, options);
            socket.on(Socket.EVENT_CONNECT_ERROR, new ServiceEventCallback(this, 0));
            socket.on("performAction", new ServiceEventCallback(this, 1));
            socket.on(Socket.EVENT_CONNECT, new ServiceEventCallback(this, 2));
            socket.on(Socket.EVENT_DISCONNECT, new ServiceEventCallback(this, 3));
            // The handlers are registered before connect(), so no early event is missed.
            socketHandle = socket;
            socket.connect();
        } catch (Exception e) {
            Logger.error("EventServiceImpl", "connect: " + e.getMessage(), e);
        }
    }

    /** Tells the teacher who this student is. */
    public void subscribe() {
        if (socketHandle == null) return;
        try {
            // The payload is the settings of a DeviceInfo built with LimitingStatus(0, 0). Gson
            // turns it into JSON, which is parsed again as a JSONObject for emit.
            String agent = new Gson().toJson(new DeviceInfo(context, new LimitingStatus(0, 0)).settings);
            socketHandle.emit("subscribe", new JSONObject(agent));
        } catch (Exception e) {
            Logger.error("EventServiceImpl", "subscribe: " + e.getMessage(), e);
        }
    }

    public void emit(String event) {
        if (socketHandle != null) socketHandle.emit(event);
    }

    public void sendAction(JSONObject data) {
        if (socketHandle != null) socketHandle.emit("sendAction", data);
    }

    /** Keeps the teacher's agent id and asks the teacher for the running class's settings. */
    public void startClass(String teacherAgentId) {
        setAgentId(teacherAgentId);
        // sessionView must be a MainPresenter whose view is a Context; otherwise these casts throw
        // ClassCastException.
        Context activity = (Context) ((MainPresenter) sessionView).view;
        new TeacherApiManager(activity, Logger.isChromebook(context)).getActiveClassSettingsInfo(teacherAgentId);
    }

    public void setAgentId(String teacherAgentId) {
        prefs.edit().putString("TeacherAgentId", teacherAgentId).apply();
    }

    public void start() {
        connect();
    }

    public void stop(String reason) {
        lastAction = reason;
        if (socketHandle != null) {
            socketHandle.disconnect();
            socketHandle = null;
        }
        if (udpListener != null) {
            // Clearing running lets a later connect() start a new listener, and closing the socket
            // makes a blocked receive throw.
            udpListener.running = false;
            // the closed socket's error goes to a handler that drops it, not to the alert
            handler = new Handler(Looper.getMainLooper());
            if (udpListener.socket != null) udpListener.socket.close();
        }
    }

    /**
     * Unlike stop, this sends unsubscribe to the teacher first, leaves any UDP listener running
     * and clears connected.
     */
    public void closeSession(String reason) {
        lastAction = reason;
        emit("unsubscribe");
        if (socketHandle != null) socketHandle.disconnect();
        socketHandle = null;
        connected = false;
    }

    /** Forgets the teacher; UDP keeps listening for the next one. */
    public void resetSession() {
        // Only the stored teacher details are removed; the socket and the UniqueId agent id are
        // left as they are.
        prefs.edit().remove("TeacherAgentId").remove("TeacherName").remove("TeacherMachineName").remove("TeacherIP").apply();
    }
}
