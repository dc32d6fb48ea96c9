/*
 * Runs MainActivity against a StandInTeacher server on port 18894, with ConnectorUrl pointing
 * there and logging on. setUp builds the activity for each test, and the server stops after each
 * test. The tests cover opening the local home page through the org.chromium.arc intent helper,
 * saving screenshot settings with capture consent and capture stops, and local broadcasts that
 * post the agent status or bring the activity to the front.
 */
package com.wellavan.insight.sta.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.events.ClassSessionTest;
import com.wellavan.insight.sta.CaptureGrant;
import com.wellavan.insight.sta.data.model.ScreenshotSettings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import prefs.PreferenceUtil;
import teacher.StandInTeacher;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final StandInTeacher teacher = new StandInTeacher();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 18894 matches the ConnectorUrl written below. UDP port 0 lets the system pick any
        // free port.
        teacher.port = 18894;
        teacher.udpPort = 0;
        teacher.start();
        // Written before the activity is built so that its REST calls reach the teacher.
        PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("ConnectorUrl", "http://127.0.0.1:18894").commit();
        // Switched on here; the Chrome test looks for a logged error through ShadowLog.
        Logger.enableLogging = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        teacher.stop();
    }

    @Test
    public void chromeOpensTheLocalHomePageOrTheErrorIsLogged() {
        // The regex below accepts any dotted address, since the URL's host need not come from this
        // DHCP value.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0500000a; // 10.0.0.5, the address when no wlan interface has one
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        activity.launchHomeUrl(true);
        Intent chrome = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.chromium.arc.intent_helper", chrome.getPackage());
        assertTrue(chrome.getDataString(), chrome.getDataString()
                .matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:8890/home/\\?qid=QID_PLACEHOLDER&cs=start&pn=com\\.wellavan\\.insight\\.sta"));

        // With checkActivities on, starting an intent that no activity matches throws
        // ActivityNotFoundException. The second call therefore takes the error path, which must
        // log under FARIS# with the exception attached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.launchHomeUrl(false);
        assertTrue(ShadowLog.getLogsForTag("FARIS#").stream()
                .anyMatch(l -> l.msg.contains("launchUrlInChromeBrowser") && l.throwable instanceof ActivityNotFoundException));
    }

    @Test
    public void screenshotSettingsAreSavedConsentIsAskedAndCaptureStopsOnClassEndAndExit() {
        ScreenshotSettings settings = new ScreenshotSettings();
        settings.fullscreen = true;
        settings.height = 480;
        // With no capture running, a settings change saves SSFullscreenMode and SSHeight and asks
        // for consent through startActivityForResult.
        activity.onScreenshotSettingsChanged(settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.prefs.getBoolean("SSFullscreenMode", false));
        assertEquals(480, activity.prefs.getInt("SSHeight", 0));
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Matches the consent request against the platform's own capture intent by component.
        assertEquals(manager.createScreenCaptureIntent().getComponent(), consent.getComponent());

        CaptureGrant first = new CaptureGrant();
        // An OK result carrying the first grant starts capture.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, first.result());
        assertTrue(Logger.isRunning(activity));
        // While capture runs, a settings change asks for no new consent.
        activity.onScreenshotSettingsChanged(settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Class end stops capture and calls stop on the grant exactly once.
        activity.presenter.onClassEnd();
        assertFalse(Logger.isRunning(activity));
        assertEquals(1, first.stops);

        CaptureGrant second = new CaptureGrant();
        // The same consent intent starts a second capture, which the activity's teardown must stop
        // once.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, second.result());
        controller.pause().stop().destroy();
        assertFalse(Logger.isRunning(activity));
        assertEquals(1, second.stops);
    }

    /**
     * Counts live threads whose names start with "pool-", the default for executors built with
     * Executors' default thread factory.
     */
    static long pools() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void localBroadcastsSendTheAgentStatusAndBringTheAppToFront() throws Exception {
        // Baseline taken before this test's delayed tasks create their own pools.
        long pools = pools();
        // The teacher logs each request as method, a space and the path. UniqueId is the agent id
        // in the path, and await skips older lines.
        String post = "POST /api/updateAgentStatus/" + activity.prefs.getString("UniqueId", "");
        assertNotNull(teacher.await(post, 5000)); // the browser page's first state, at start
        // This local broadcast must trigger one more status POST.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.wellavan.insight.sta.update.UPDATE_AGENT_INFO_STATUS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(teacher.await(post, 5000));

        // Starts MainActivity again with REORDER_TO_FRONT. The flag is tested by mask because
        // other flags may also be set.
        activity.bringAppToForeground(true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent front = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // the delayed status send and class load each end their pool's thread once they have run
        activity.startClassLoader();
        ClassSessionTest.until(() -> pools() <= pools);
    }
}
