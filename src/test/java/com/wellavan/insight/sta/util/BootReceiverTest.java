/*
 * Checks which broadcasts start the agent session. PHONE_STATE leaves socketHandle null, while
 * BOOT_COMPLETED, USER_PRESENT and the app's REGISTER action each give it a value. It also checks
 * that the manifest names BootReceiver for BOOT_COMPLETED.
 */
package com.wellavan.insight.sta.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.events.AgentSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootUserPresentAndRegisterStartTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        // Connector settings are written first so that a started session has a URL to use.
        PreferenceUtil.getPreferences(app).edit().putBoolean("UseConnector", true).putString("ConnectorUrl", "http://127.0.0.1:18894").commit();
        // A broadcast outside the three start actions must not create a socket handle.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AgentSession.socketHandle);
        // a booting device has no running app: the manifest's receiver gets BOOT_COMPLETED
        assertEquals(BootReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT, "com.wellavan.insight.sta.action.REGISTER"}) {
            app.sendBroadcast(new Intent(action));
            // Receivers run on the main looper, so idle delivers the broadcast before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The action is the assertion message, naming whichever one failed. The session is
            // stopped before the next action.
            assertNotNull(action, AgentSession.socketHandle);
            AgentSession.instance.stop("test");
        }
    }
}
