/*
 * Checks that the process lifecycle drives AgentSession when a connector is configured. After the
 * androidx startup provider runs, a foreground activity opens the socket. Pausing and stopping it
 * records the background action and clears the socket. ON_DESTROY, delivered straight to
 * AppLifeCycleObserver, records the destroy action and stops an active screen projection.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import app.events.AgentSession;
import com.wellavan.insight.sta.CaptureGrant;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import prefs.PreferenceUtil;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class AppLifeCycleObserverTest {

    @Test
    public void foregroundStartsTheSessionBackgroundAndDestroyStopIt() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getPreferences(app).edit().putBoolean("UseConnector", true).putString("ConnectorUrl", "http://127.0.0.1:18894").commit();
        AgentSession session = (AgentSession) AgentSession.getInstance(app);
        // Runs the manifest's startup initializers as launch would, before any activity starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.wellavan.insight.sta.androidx-startup");

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(AgentSession.socketHandle);
        activity.pause().stop();
        // ProcessLifecycleOwner reports the move to the background only after a short delay, so
        // the clock is advanced a second before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("onEnterBackground", session.lastAction);
        assertNull(AgentSession.socketHandle);

        CaptureGrant grant = new CaptureGrant();
        // A projection made from the CaptureGrant result is placed in Logger.projection so the
        // destroy path has one to stop; grant.stops counts that stop.
        Logger.projection = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, grant.result());
        new AppLifeCycleObserver(app).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_DESTROY);
        assertEquals("onDestroy", session.lastAction);
        assertFalse(Logger.isActive(app));
        assertEquals(1, grant.stops);
    }
}
