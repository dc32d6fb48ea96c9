/*
 * Robolectric tests of app start-up. The first test runs the application's onCreate again with the
 * enhanced-security preferences set. It then checks the singleton, the ISServer folder, one new
 * process lifecycle observer, the BootReceiver and AppStateHolder receivers, and the config key.
 * The other two tests build MainActivity and check page containers, sheet states, orientation,
 * bottom navigation and the session's UDP listener. containerOf maps a PageType to the id of the
 * view that holds its fragment.
 */
package com.wellavan.insight.sta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.events.AgentSession;
import app.presenter.PageType;
import app.settings2.AppConfig;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wellavan.insight.sta.ui.MainActivity;
import com.wellavan.insight.sta.util.BootReceiver;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import prefs.PreferenceUtil;
import state.AppStateHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationPreparesServerDirReceiversAndEnhancedKey() throws Exception {
        // Robolectric has already created this application and run its onCreate, so the call below
        // is a second start.
        InsightStudent app = (InsightStudent) RuntimeEnvironment.getApplication();
        // commit() writes at once, so the onCreate below reads both values.
        PreferenceUtil.getPreferences(app).edit().putBoolean("EnableEnhancedSecurity", true).putString("EnhancedSecurityKey", "k1").commit();
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The count is taken first because the earlier start already added its observer; the
        // assertion then counts only the one this onCreate adds.
        int observers = lifecycle.getObserverCount();
        // Cleared so that assertSame proves this onCreate sets the instance itself.
        InsightStudent.instance = null;
        app.onCreate();

        assertSame(app, InsightStudent.instance);
        assertTrue(new File(app.getFilesDir(), "ISServer").isDirectory());
        assertEquals(observers + 1, lifecycle.getObserverCount());
        List<BroadcastReceiver> receivers = shadowOf(app).getRegisteredReceivers().stream()
                .map(ShadowApplication.Wrapper::getBroadcastReceiver).collect(Collectors.toList());
        assertTrue(receivers.stream().anyMatch(r -> r instanceof BootReceiver));
        assertTrue(receivers.stream().anyMatch(r -> r instanceof AppStateHolder));
        AppConfig config = AppConfig.getInstance();
        // The enhanced-security preferences show up here as useConnector true and classId "k1".
        assertTrue(config.useConnector);
        assertEquals("k1", config.classId);
        // Text is sealed with the key built from the enhanced setting. Switching useConnector off
        // and calling initKey gives a different key, so decrypting it no longer gives "hello".
        String sealed = config.encrypt("hello");
        config.useConnector = false;
        config.initKey();
        assertNotEquals("hello", config.decrypt(sealed));
    }

    @Test
    public void mainActivityOpensTheClassPageAndAsksTheSessionToConnect() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper, such as fragment transactions, before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.nav_host_fragment, containerOf(activity, PageType.Class));
        assertEquals(R.id.bottom_sheet_browser_container, containerOf(activity, PageType.Browser));
        assertEquals(R.id.bottom_sheet_browser_container2, containerOf(activity, PageType.PrivacyPolicy));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.browserSheet.getState());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.privacySheet.getState());
        assertEquals(View.VISIBLE, activity.bottomNav.getVisibility());
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(1, activity.getRequestedOrientation());
        assertTrue(AgentSession.instance.udpListener.running);
    }

    @Test
    public void chromebookHidesTheBottomNavigation() {
        // The feature must be set before the activity is built so that its creation sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("org.chromium.arc", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.chromebook);
        assertEquals(View.GONE, activity.bottomNav.getVisibility());
    }

    /**
     * Finds the fragment by the page's tag and returns its view's parent id. A page with no
     * fragment or no view throws.
     */
    private static int containerOf(MainActivity activity, PageType page) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(page.tag);
        return ((View) fragment.requireView().getParent()).getId();
    }
}
