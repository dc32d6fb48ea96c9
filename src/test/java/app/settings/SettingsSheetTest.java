/*
 * Drives the settings sheet of MainActivity under Robolectric, using preferences seeded before
 * each test. The tests check that stored values appear in the fields, and that saving a new
 * connector address stores it, repoints the REST client, resets the class page and moves the
 * socket session from one StandInTeacher to another. They also check that each invalid input shows
 * its toast and saves nothing, and that taps on the version label toggle logging. The click helper
 * presses a view and then drains the main looper, so toasts and posted work are in place before
 * assertions read them.
 */
package app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import app.events.AgentSession;
import app.events.ClassSessionTest;
import app.settings2.AppConfig;
import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;
import network.RetrofitClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import prefs.PreferenceUtil;
import teacher.StandInTeacher;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class SettingsSheetTest {
    /**
     * The same preferences the seeding in openSheet writes and the assertions read back.
     */
    SharedPreferences prefs = PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set only by the save test, so tearDown stops it only when that test has started it, even
     * after a failed assertion.
     */
    StandInTeacher teacher;
    MainActivity activity;
    ScreenFragment sheet;

    @Before
    public void openSheet() {
        // commit writes synchronously, so every value is in place before MainActivity is built and
        // the sheet fills its fields. The loopback connector on port 18899 is where the save
        // test's first teacher listens.
        prefs.edit().putBoolean("UseConnector", true).putString("ConnectorUrl", "http://127.0.0.1:18899")
                .putString("DisplayConnectorUrl", "127.0.0.1:18899").putString("ClassID", "C7").putString("StudentName", "Ann")
                .putString("TeacherName", "Ms Lee").putString("TeacherMachineName", "PC1")
                .putBoolean("EnableEnhancedSecurity", true).putString("EnhancedSecurityKey", "k1").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reopen();
    }

    void reopen() {
        activity.navigateTo(R.id.navigation_settings);
        // Draining the main looper runs the work posted by the navigation before currentFragment
        // is read and cast.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = (ScreenFragment) activity.currentFragment;
    }

    @After
    public void tearDown() throws Exception {
        if (teacher != null) teacher.stop();
    }

    /**
     * Returns the latest toast text, or null when none has been shown, so tests compare it
     * directly with the expected message string.
     */
    String click(int id) {
        sheet.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sheetShowsTheDeviceInfo() {
        assertEquals("C7", sheet.classIdInput.getText().toString());
        assertEquals("Ann", sheet.studentNameInput.getText().toString());
        assertEquals(Build.MODEL, sheet.deviceNameView.getText().toString());
        assertEquals("Ms Lee", sheet.teacherNameView.getText().toString());
        // The address depends on the runtime, so only its digits-and-dots shape is checked.
        assertTrue(sheet.ipAddressView.getText().toString().matches("[\\d.]+"));
        assertEquals("PC1", sheet.teacherComputerNameView.getText().toString());
        assertTrue(sheet.enhancedSecurityCheckBox.isChecked());
        assertEquals("k1", sheet.enhancedSecurityKeyInput.getText().toString());
        // The key row is visible because EnableEnhancedSecurity was seeded true.
        assertEquals(View.VISIBLE, sheet.enhancedSecurityKeyLayout.getVisibility());
        assertEquals("127.0.0.1:18899", sheet.connectorUrlInput.getText().toString());
    }

    @Test
    public void saveStoresPointsAtTheNewConnectorDerivesTheKeyResetsAndSendsTheStatus() throws Exception {
        // first listens on the seeded connector port 18899 and teacher on 18893, the address the
        // sheet will save; first is local and stopped in the finally block, teacher is left to
        // tearDown.
        StandInTeacher first = new StandInTeacher();
        first.port = 18899;
        first.udpPort = 0;
        first.start();
        teacher = new StandInTeacher();
        teacher.port = 18893;
        teacher.udpPort = 0;
        teacher.start();
        try {
            // Waiting for the subscribe shows the session is connected to the old teacher before
            // the address changes.
            assertNotNull(first.await("subscribe", 8000));
            // the first teacher's class page is shown
            ClassSessionTest.until(() -> !prefs.getString("CLASS_URL", "").isEmpty());
            sheet.connectorUrlInput.setText("127.0.0.1:18893");
            sheet.enhancedSecurityKeyInput.setText("k2");
            click(R.id.btnSaveSettings);

            assertEquals("http://127.0.0.1:18893", prefs.getString("ConnectorUrl", ""));
            assertEquals("http://127.0.0.1:18893", RetrofitClient.getInstance().baseUrl);
            // With enhanced security on, the entered key k2 ends up in AppConfig.classId, the
            // field AppConfigTest sets before initKey to derive the encryption key.
            assertEquals("k2", AppConfig.getInstance().classId);
            // The default x tells a stored empty string apart from a missing key.
            assertEquals("", prefs.getString("CLASS_URL", "x"));
            assertNotNull(teacher.await("POST /api/updateAgentStatus/", 8000));
            // the session leaves the connected teacher for the new one
            assertNotNull(first.await("unsubscribe", 8000));
            // Advancing the main looper clock by three seconds lets delayed main-thread work after
            // the unsubscribe run before connect is expected at the new teacher.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            assertNotNull(teacher.await("connect", 8000));
            assertNotNull(teacher.await("subscribe", 8000));
            assertNotNull(first.await("disconnect", 8000));
            // Passes only if first.received holds no line starting with subscribe at this point;
            // the whole log is the failure message.
            assertFalse(first.received.toString(), first.received.stream().anyMatch(l -> l.startsWith("subscribe")));

            // without the connector it listens on UDP and closes the socket
            reopen();
            sheet.connectorCheckBox.setChecked(false);
            click(R.id.btnSaveSettings);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            assertNotNull(teacher.await("disconnect", 8000));
            // socketHandle and instance are static on AgentSession, so the session state is read
            // without a reference from the activity.
            assertNull(AgentSession.socketHandle);
            assertTrue(AgentSession.instance.udpListener.running);
        } finally {
            first.stop();
        }
    }

    @Test
    public void eachBadInputShowsItsMessageAndSavesNothing() {
        // The URL field shows and hides as soon as the box changes, before any save.
        sheet.connectorCheckBox.setChecked(false);
        assertEquals(View.GONE, sheet.connectorUrlInput.getVisibility());
        sheet.connectorCheckBox.setChecked(true);
        assertEquals(View.VISIBLE, sheet.connectorUrlInput.getVisibility());

        // The test expects a lone space to be refused as a missing class id.
        sheet.classIdInput.setText(" ");
        assertEquals(sheet.getString(R.string.class_id_required), click(R.id.btnSaveSettings));
        sheet.classIdInput.setText("C8");
        sheet.studentNameInput.setText("");
        assertEquals(sheet.getString(R.string.student_name_required), click(R.id.btnSaveSettings));
        sheet.studentNameInput.setText("Bob");
        // Each case pairs an address with its expected message: empty, port 70000 above the 65535
        // limit, a non-numeric port, and a name rather than a numeric address.
        Object[][] cases = {{"", R.string.connector_url_required}, {"10.0.0.5:70000", R.string.invalid_connector_port},
                {"10.0.0.5:x", R.string.invalid_connector_port}, {"host.local", R.string.invalid_connector_address}};
        for (Object[] c : cases) {
            sheet.connectorUrlInput.setText((String) c[0]);
            // The input string is the assertion message, so a failure names its case.
            assertEquals((String) c[0], sheet.getString((Integer) c[1]), click(R.id.btnSaveSettings));
        }
        // An address with no port passes the address checks; the final assertion shows port 8890
        // filled in on save.
        sheet.connectorUrlInput.setText("127.0.0.2");
        sheet.enhancedSecurityKeyInput.setText("");
        assertEquals(sheet.getString(R.string.settings_empty_security_token), click(R.id.btnSaveSettings));
        // After every refused save the seeded class id and client base URL are unchanged, so no
        // failing check writes part of the settings.
        assertEquals("C7", prefs.getString("ClassID", ""));
        assertEquals("http://127.0.0.1:18899", RetrofitClient.getInstance().baseUrl);

        // With enhanced security off the empty key no longer blocks the save, and C8 with the
        // default port 8890 is stored.
        sheet.enhancedSecurityCheckBox.setChecked(false);
        assertEquals(View.GONE, sheet.enhancedSecurityKeyLayout.getVisibility());
        click(R.id.btnSaveSettings);
        assertEquals("C8", prefs.getString("ClassID", ""));
        assertEquals("http://127.0.0.2:8890", prefs.getString("ConnectorUrl", ""));
    }

    @Test
    public void sixTapsOnTheVersionTurnLoggingOnAndOff() {
        // Five taps leave logging off, the sixth turns it on, and six more turn it off again.
        for (int i = 0; i < 5; i++) click(R.id.tvVersion);
        assertFalse(Logger.enableLogging);
        click(R.id.tvVersion);
        assertTrue(Logger.enableLogging);
        for (int i = 0; i < 6; i++) click(R.id.tvVersion);
        assertFalse(Logger.enableLogging);
    }
}
