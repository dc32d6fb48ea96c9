/*
 * End-to-end tests of the agent session against a local teacher server on port 18891. They cover
 * the connector subscribe and class page download, connect-error alerts, disconnects, teacher
 * actions, page-to-teacher actions and UDP discovery. setUp starts the teacher and points the
 * connector prefs at it before any activity is built, and tearDown stops it. The teacher queues
 * every line it receives, and line() consumes that queue, so checks must follow the order in which
 * lines arrive. until() and line() idle the main looper while they wait, because the app posts its
 * results there.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import app.browser2.ClassFragment;
import app.browser2.ClassJsInterface;
import app.presenter.MainPresenter;
import app.presenter.PageType;
import app.settings2.AppConfig;
import com.wellavan.insight.sta.ui.MainActivity;
import io.socket.client.Socket;
import io.socket.thread.EventThread;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferenceUtil;
import teacher.StandInTeacher;

@RunWith(RobolectricTestRunner.class)
public class ClassSessionTest {
    /**
     * Must agree with the port set on the teacher in setUp.
     */
    static final String URL = "http://127.0.0.1:18891";
    final StandInTeacher teacher = new StandInTeacher();
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        teacher.port = 18891;
        teacher.start();
        prefs = PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("UseConnector", true).putString("ConnectorUrl", URL).commit();
    }

    @After
    public void tearDown() throws Exception {
        teacher.stop();
    }

    public static void until(BooleanSupplier condition) throws Exception {
        // Polls every 20 ms with the main looper idled and fails after 10 s; the last idle runs
        // whatever the satisfying step posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next line the teacher got that starts with prefix and holds part (earlier lines are dropped), main looper running. */
    String line(String prefix, String part) throws Exception {
        // Each poll waits up to 20 ms, and lines that don't match are consumed for good; null
        // after 10 s lets assertNotNull report a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String l = teacher.received.poll(20, TimeUnit.MILLISECONDS);
            if (l != null && l.startsWith(prefix) && l.contains(part)) return l;
        }
        return null;
    }

    String line(String prefix) throws Exception {
        return line(prefix, "");
    }

    /** The started app once it has connected and stored the class page. */
    MainActivity connected() throws Exception {
        // A stored CLASS_URL is taken as the sign that the session has connected and saved the
        // class page.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> prefs.contains("CLASS_URL"));
        return a;
    }

    static WebView page(MainActivity a) {
        return ((ClassFragment) a.getSupportFragmentManager().findFragmentByTag(PageType.Class.tag)).webView;
    }

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void connectorSessionSubscribesAndStoresTheDownloadedClassPage() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // Blocking the socket.io event thread on the latch holds the connection back until the
        // alert is showing; releasing it lets the connect close the dialog.
        EventThread.exec(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.alertDialog.show();
        hold.countDown();
        String id = prefs.getString("UniqueId", "");
        assertNotNull(line("subscribe {\"agentId\":\"" + id));
        until(() -> prefs.contains("CLASS_URL"));
        assertFalse(a.alertDialog.isShowing());
        File file = new File(a.getFilesDir(), "m/studentview.html");
        assertTrue(file.length() > 0);
        // The class URL is the downloaded file's URL plus agentId, serverUrl and an empty
        // authHeader query parameter.
        assertEquals("file://" + file + "?agentId=" + id + "&serverUrl=" + URL + "&authHeader=", prefs.getString("CLASS_URL", ""));
    }

    @Test
    public void connectErrorAlertsAtMostOnceIn90Seconds() throws Exception {
        // Port 1 on loopback makes every connect attempt fail.
        prefs.edit().putString("ConnectorUrl", "http://127.0.0.1:1").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicInteger errors = new AtomicInteger();
        // The listener is added after setup and counts each connect error the socket reports.
        AgentSession.socketHandle.on(Socket.EVENT_CONNECT_ERROR, args -> errors.incrementAndGet());
        MainPresenter presenter = (MainPresenter) a.presenter;
        // With lastAlertTime reset to 0, the first error sets it; after at least one more error it
        // must be unchanged, so a second error within 90 s shows no alert.
        presenter.lastAlertTime = 0;
        until(() -> presenter.lastAlertTime != 0);
        long shown = presenter.lastAlertTime;
        Thread.sleep(50);
        int seen = errors.get();
        until(() -> errors.get() > seen);
        assertEquals(shown, presenter.lastAlertTime);
        // The first connect-error alert also moved the app to the Settings page.
        assertEquals(PageType.Settings, a.viewModel.pageLive.getValue());
    }

    @Test
    public void disconnectAndErrorsShowAlertsAndEndTheClass() throws Exception {
        MainActivity a = connected();
        AgentSession session = AgentSession.instance;
        // background: ends the class, except on a Chromebook; destroyed: ends it
        String[] reasons = {"onEnterBackground", "onEnterBackground", "onDestroy"};
        boolean[] chromebook = {false, true, false};
        // In each round the display should stay on only when the chromebook flag is set; then
        // CLASS_URL is removed and the session reconnects, so the next round starts from a fresh,
        // stored connection.
        for (int i = 0; i < 3; i++) {
            a.chromebook = chromebook[i];
            a.viewModel.setDisplayEnabled(true);
            a.alertDialog.show();
            session.stop(reasons[i]);
            until(() -> !a.alertDialog.isShowing());
            // Waits and idles again after the dialog closes, before the display flag is read.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(chromebook[i], a.viewModel.displayEnabledLive.getValue());
            prefs.edit().remove("CLASS_URL").commit();
            session.connect();
            until(() -> prefs.contains("CLASS_URL"));
        }

        // A 401 with "Unauthorized" keeps the Class page; "Token expired" opens Settings while the
        // connector is in use, and shows the alert once it is off.
        a.onError(401, "Unauthorized");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PageType.Class, a.viewModel.pageLive.getValue());
        a.onError(401, "Token expired");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PageType.Settings, a.viewModel.pageLive.getValue());
        prefs.edit().putBoolean("UseConnector", false).commit();
        a.onError(401, "Token expired");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.alertDialog.isShowing());

        a.viewModel.setDisplayEnabled(true);
        // The negative button turns the display off, finishes the activity and unsubscribes from
        // the teacher.
        a.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.viewModel.displayEnabledLive.getValue());
        assertTrue(a.isFinishing());
        assertNotNull(line("unsubscribe"));
    }

    @Test
    public void teacherActionsDriveTheClass() throws Exception {
        MainActivity a = connected();
        String id = prefs.getString("UniqueId", "");
        // org.json accepts the unquoted keys and values; the GET and POST lines must come in this
        // order, because line() drops whatever it passes over.
        teacher.emitAction("onClassStart", json("{sessionCode:s1,agentId:t1,teacherName:'Ms Lee',teacherComputerName:PC1}"));
        assertNotNull(line("GET /api/activeClassSettingsInfo/t1"));
        assertNotNull(line("POST /api/updateAgentStatus/" + id, "Ms Lee"));
        // the class page loads the stored class url once the class has started
        until(() -> prefs.getString("CLASS_URL", "").equals(shadowOf(page(a)).getLastLoadedUrl()));
        assertEquals("t1", prefs.getString("TeacherAgentId", ""));
        assertEquals("Ms Lee", prefs.getString("TeacherName", ""));
        assertEquals("PC1", prefs.getString("TeacherMachineName", ""));
        // The sessionCode s1 ends up as AppConfig's studentName.
        assertEquals("s1", AppConfig.getInstance().studentName);
        // The frequency, sites and message aren't in the action data; they are checked after the
        // app's settings request to the teacher.
        assertEquals(5, prefs.getInt("thumbnailFrequency", 0));
        assertEquals("[example.com]", a.viewModel.webLimitRuleLive.getValue().sites.toString());
        assertTrue(a.viewModel.webLimitRuleLive.getValue().start);
        assertEquals("Eyes up", a.viewModel.blankScreenLive.getValue().message);

        teacher.emitAction("onSettingsChanged", json("{student:{enableThumbnail:false,thumbnailFrequency:9},"
                + "webLimiting:{webLimitModeOnOff:false},chat:{disableChat:true},teacher:{blankScreenMessage:Quiet}}"));
        // String.valueOf turns a missing script into "null" so the wait doesn't throw; the
        // settings are checked only after the page has been told.
        until(() -> String.valueOf(shadowOf(page(a)).getLastEvaluatedJavascript()).contains("onSettingsChanged"));
        assertFalse(prefs.getBoolean("enableThumbnail", true));
        assertEquals(9, prefs.getInt("thumbnailFrequency", 0));
        assertFalse(a.viewModel.webLimitRuleLive.getValue().start);
        assertTrue(a.viewModel.chatDisabledLive.getValue());
        assertEquals("Quiet", a.viewModel.blankScreenLive.getValue().message);

        teacher.emitAction("fullscreen", json("{}"));
        // The defaults are chosen so each wait passes only once the pref is stored: false before
        // fullscreen, true before thumbnail.
        until(() -> prefs.getBoolean("SSFullscreenMode", false));
        teacher.emitAction("thumbnail", json("{}"));
        until(() -> !prefs.getBoolean("SSFullscreenMode", true));
        teacher.emitAction("launchUrl", json("{url:'http://example.org'}"));
        until(() -> shadowOf(page(a)).getLastEvaluatedJavascript().contains("launchUrl"));

        teacher.emitAction("removeFromClass", json("{}"));
        // removeFromClass blanks the page and stores an empty TeacherAgentId; the "t1" default
        // makes a missing key fail.
        until(() -> "about:blank".equals(shadowOf(page(a)).getLastLoadedUrl()));
        assertEquals("", prefs.getString("TeacherAgentId", "t1"));

        teacher.emitAction("changeClassId", json("{classId:C2}"));
        // changeClassId resubscribes, an unsubscribe followed by a subscribe with the same agent
        // id, and stores the new ClassID.
        assertNotNull(line("unsubscribe"));
        assertNotNull(line("subscribe {\"agentId\":\"" + id + "\""));
        assertEquals("C2", prefs.getString("ClassID", ""));

        a.viewModel.setDisplayEnabled(true);
        // onClassEnd turns the display off and clears studentName.
        teacher.emitAction("onClassEnd", json("{}"));
        until(() -> !a.viewModel.displayEnabledLive.getValue());
        assertEquals("", AppConfig.getInstance().studentName);
    }

    @Test
    public void classPageSendActionReachesTheTeacher() throws Exception {
        MainActivity a = connected();
        prefs.edit().putString("TeacherAgentId", "t1").commit();
        ClassJsInterface js = (ClassJsInterface) shadowOf(page(a)).getJavascriptInterface("ClassJsInterface");
        // The command goes in through the page's JS bridge, as the class page would send it.
        js.onMobilePerformAction("{\"cmd\":\"sendAction\",\"data\":{\"text\":\"hello\"}}");
        // The 11 characters of "sendAction " are cut off, leaving the JSON the teacher received.
        JSONObject data = json(line("sendAction ").substring(11));
        String id = prefs.getString("UniqueId", "");
        assertEquals("hello", data.getString("text"));
        assertEquals(2, data.getInt("targetType"));
        assertEquals("t1", data.getString("consoleAgentId"));
        assertEquals(id, data.getString("initiatorAgentId"));
        // targetType is 2, the console id comes from TeacherAgentId, and secretData decrypts to
        // this agent's own id.
        assertEquals(id, AppConfig.getInstance().decrypt(data.getString("secretData")));
    }

    @Test
    public void lanDiscoveryChallengesTheTeacherBeforeItsStart() throws Exception {
        // With the connector off, the session listens for UDP, so the test waits until the
        // listener's socket is bound.
        prefs.edit().putBoolean("UseConnector", false).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> AgentSession.instance.udpListener.socket != null && AgentSession.instance.udpListener.socket.isBound());
        String id = prefs.getString("UniqueId", "");

        // student messages, undecryptable ones and an unverified START are ignored; COLL gets RESP
        shadowOf(a).clearNextStartedActivities();
        // The plain bytes go straight to port 8889 without encryption, unlike the END sent by hand
        // below. COLL is the only message here expected to get a reply, so the first UDP line must
        // be RESP, which shows the three before it got none.
        teacher.sendUdp("FARIS#|DISCO|STU");
        byte[] plain = "FARIS#|DISCO|TEA|plain text that does not decrypt".getBytes();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(plain, plain.length, InetAddress.getLoopbackAddress(), 8889));
        }
        teacher.sendUdp("FARIS#|START|TEA||18891");
        teacher.sendUdp("FARIS#|COLL|TEA");
        assertTrue(line("udp FARIS#").startsWith("udp FARIS#|RESP|STU|||"));
        assertNull(AgentSession.socketHandle);
        assertNull(shadowOf(a).getNextStartedActivity());

        // DISCO gets CHLG; the stand-in's right answer gets RESP, a wrong one nothing
        teacher.sendUdp("FARIS#|DISCO|TEA");
        // CHLG carries this agent's id and a question of the form number.0, operator, number.0; a
        // second line from the app ends with the id.
        assertTrue(line("udp FARIS#").matches(".*\\|CHLG\\|STU\\|\\|\\|.*\\|" + id + "\\|\\|false\\|\\|\\d+\\.0[-+*]\\d+\\.0"));
        assertTrue(line("udp FARIS#").endsWith("|" + id + "|"));
        teacher.sendUdp("FARIS#|ANS|TEA|||Teacher|PC|t1|Class101|true||1");
        teacher.sendUdp("FARIS#|COLL|TEA");
        assertNotNull(line("udp FARIS#|RESP"));
        // await returning null within 500 ms shows no further UDP line came after that RESP.
        assertNull(teacher.await("udp FARIS#", 500));

        // verified again, START opens the session to the teacher's address and brings the app to the front
        teacher.sendUdp("FARIS#|DISCO|TEA");
        assertNotNull(line("udp FARIS#|RESP"));
        shadowOf(a).clearNextStartedActivities();
        teacher.sendUdp("FARIS#|START|TEA||18891");
        // START now reaches the teacher as a connect with this agent id, stores the sender's
        // address as TeacherIP and brings the app forward.
        assertNotNull(line("connect agentId=" + id));
        assertEquals("127.0.0.1", prefs.getString("TeacherIP", ""));
        assertNotNull(shadowOf(a).getNextStartedActivity());
        until(() -> prefs.contains("CLASS_URL"));

        a.viewModel.setDisplayEnabled(true);
        // an END from a host that never answered a challenge ends nothing
        byte[] end = AppConfig.getInstance().encrypt("FARIS#|END|TEA").getBytes();
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            s.send(new DatagramPacket(end, end.length, InetAddress.getLoopbackAddress(), 8889));
        }
        teacher.sendUdp("FARIS#|COLL|TEA");
        assertNotNull(line("udp FARIS#|RESP"));
        assertNotNull(AgentSession.socketHandle);
        assertTrue(a.viewModel.displayEnabledLive.getValue());
        // An END from the verified teacher unsubscribes, turns the display off, drops the socket
        // and clears TeacherIP.
        teacher.sendUdp("FARIS#|END|TEA");
        assertNotNull(line("unsubscribe"));
        until(() -> !a.viewModel.displayEnabledLive.getValue());
        assertNull(AgentSession.socketHandle);
        assertEquals("", prefs.getString("TeacherIP", ""));
    }
}
