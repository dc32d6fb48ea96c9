/*
 * Checks that DeviceInfo builds its Settings model from stored preferences and the device: ids and
 * names from preferences, the model from Build, the version from resources, a dotted IPv4 address,
 * the tablet flag and the battery level. The second build shows a stored IsTablet of 1 taking
 * effect and the level read from the sticky battery broadcast as a percentage.
 */
package app.settings2;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;

import com.google.gson.Gson;
import com.wellavan.insight.sta.data.model.LimitingStatus;
import com.wellavan.insight.sta.data.model.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void reportsTheSettingsModelVersionAddressTabletAndBattery() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceUtil.getPreferences(app);
        prefs.edit().putString("UniqueId", "u1").putString("StudentName", "Ann").putString("ClassID", "C7")
                .putString("TeacherName", "Ms Lee").putString("TeacherMachineName", "PC1").commit();
        LimitingStatus limiting = new LimitingStatus(1, 0);
        Settings s = new DeviceInfo(app, limiting).settings;
        // agentId is checked in Gson's JSON output, by its serialized name.
        assertTrue(new Gson().toJson(s).contains("\"agentId\":\"u1\""));
        assertEquals("Ann", s.getStudentName());
        assertEquals("C7", s.getClassId());
        assertEquals("Ms Lee", s.getTeacherName());
        assertEquals("PC1", s.getTeacherComputerName());
        assertEquals(Build.MODEL, s.getDeviceName());
        assertEquals(app.getString(com.wellavan.insight.sta.R.string.version_code), s.getAgentInfo().version);
        assertTrue(s.getIpAddress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertFalse(s.getAgentInfo().isTablet);
        // With no IsTablet stored the first build writes 0; the default -1 would show the key was
        // never written.
        assertEquals(0, prefs.getInt("IsTablet", -1));
        assertEquals(50, s.getAgentInfo().batteryLevel);

        prefs.edit().putInt("IsTablet", 1).commit();
        // Level 21 on a scale of 50 gives 21 * 100 / 50 = 42 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        s = new DeviceInfo(app, limiting).settings;
        assertTrue(s.getAgentInfo().isTablet);
        assertEquals(42, s.getAgentInfo().batteryLevel);
    }
}
