/*
 * Checks how the app reacts to managed configuration. restrict sets application restrictions
 * through Robolectric's RestrictionsManager shadow, broadcasts
 * ACTION_APPLICATION_RESTRICTIONS_CHANGED and drains the main looper so the handling has run
 * before assertions. The test expects the pushed values to reach preferences and the running
 * activity's class model, and the class page to be reset and fetched again from the
 * StandInTeacher. A repeated identical push must leave a locally edited class id alone, and an
 * address with a non-numeric port must turn the connector off.
 */
package app.settings2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.wellavan.insight.sta.ui.MainActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferenceUtil;
import teacher.StandInTeacher;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceUtil.getPreferences(app);
    /**
     * Created with each test instance; tearDown stops it after every test.
     */
    StandInTeacher teacher = new StandInTeacher();

    @After
    public void tearDown() throws Exception {
        teacher.stop();
    }

    void restrict(String address) {
        Bundle b = new Bundle();
        b.putString("studentName", "Bob");
        b.putString("classId", "C2");
        b.putBoolean("useConnector", true);
        b.putString("connectorAddress", address);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(b);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedRestrictionsAreSavedAndResetAndReloadTheOpenClass() throws Exception {
        teacher.port = 18893;
        teacher.udpPort = 0;
        teacher.start();
        // The connector is stored before MainActivity is built, so its first class page request
        // goes to this teacher.
        prefs.edit().putBoolean("UseConnector", true).putString("ConnectorUrl", "http://127.0.0.1:18893").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the startup fetch; the second fetch awaited below is the reload after the
        // restriction change.
        assertNotNull(teacher.await("GET /m/studentview.html", 8000));
        restrict("127.0.0.1:18893");
        assertEquals("C2", prefs.getString("ClassID", ""));
        assertEquals("Bob", prefs.getString("StudentName", ""));
        assertEquals("http://127.0.0.1:18893", prefs.getString("ConnectorUrl", ""));
        assertEquals("127.0.0.1:18893", prefs.getString("DisplayConnectorUrl", ""));
        assertEquals("C2", activity.viewModel.classModel.classId.getValue());
        // The default x tells a stored empty string apart from a missing key.
        assertEquals("", prefs.getString("CLASS_URL", "x"));
        assertNotNull(teacher.await("unsubscribe", 5000));
        // Advancing the looper clock lets delayed main-thread work after the unsubscribe run
        // before the reload is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(teacher.await("GET /m/studentview.html", 5000));

        // After a local edit the same restrictions are pushed again, and ClassID stays X, so an
        // unchanged push is not reapplied.
        prefs.edit().putString("ClassID", "X").commit();
        restrict("127.0.0.1:18893");
        assertEquals("X", prefs.getString("ClassID", ""));

        // A non-numeric port disables the connector and clears its URL instead of storing the bad
        // address.
        restrict("host:abc");
        assertFalse(prefs.getBoolean("UseConnector", true));
        assertEquals("", prefs.getString("ConnectorUrl", "x"));
    }
}
