/*
 * Collects a snapshot of the device into a Settings object at construction: Wi-Fi IPv4 addresses,
 * saved student, teacher and class values from shared preferences, a tablet flag, battery level
 * and the limiting status passed in. Addresses come from up, non-loopback interfaces whose display
 * name contains wlan, then fall back to the WifiManager DHCP address, then to
 * Logger.readIpAddresses. When enhanced security is on and a key is set, it also rekeys the shared
 * AppConfig, using that key as classId. isTablet caches its result in preferences, so later calls
 * skip the screen measurement.
 */
package app.settings2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.data.model.LimitingStatus;
import com.wellavan.insight.sta.data.model.Settings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import util.Logger;

import prefs.PreferenceUtil;

public final class DeviceInfo {

    /**
     * Holds InetAddress objects; the first one becomes the reported IP address.
     */
    public ArrayList ipAddresses;
    public final Settings settings;

    public DeviceInfo(final Context context, final LimitingStatus limiting){
        settings = new Settings();
        final String version = context.getString(R.string.version_code);
        settings.getAgentInfo().version = version;
        final SharedPreferences prefs =  PreferenceUtil.getPreferences(context);

        final ArrayList addrs = new ArrayList();
        try {
            final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                final NetworkInterface ni = en.nextElement();
                if (ni.isLoopback()) continue;
                if (!ni.isUp()) continue;
                final Enumeration<InetAddress> a = ni.getInetAddresses();
                while (a.hasMoreElements()) {
                    final InetAddress addr = a.nextElement();
                    Logger.debug("DeviceInfo", ni.getDisplayName() + " " + addr.getHostAddress() + " " + ni.getName()) ;
                    final String hostAddress = addr.getHostAddress() ;
                    final String name = "" + ni.getDisplayName() ;
                    if(name.contains("wlan")) {
                        // only IPv4 addresses of the wireless interface
                        if(hostAddress.contains("::")) continue;
                        if(hostAddress.length() > 15) continue;
                        addrs.add(addr);
                        Logger.debug("DeviceInfo", ni.getDisplayName() + " " + addr.getHostAddress());
                    }
                }
            }
            // Used only when no wlan interface gave an IPv4 address.
            if( addrs.isEmpty() ){
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ipAddress = intToIp(wm.getDhcpInfo().ipAddress);
                Logger.debug("DeviceInfo", "IP Address: " + ipAddress);
                addrs.add(InetAddress.getByName(ipAddress));
            }
        } catch (SocketException ex) {
            throw new RuntimeException(ex);
        } catch (Exception e) {
            Logger.error("DeviceInfo", e.getMessage(), e);
        }
        ipAddresses = addrs ;
        final  String uniqueId = prefs.getString("UniqueId", "");
        settings.setAgentId(uniqueId);
        settings.setDeviceName(String.format(Locale.ENGLISH, "%s", Build.MODEL));
        settings.setStudentName(prefs.getString("StudentName", ""));
        settings.setTeacherName(prefs.getString("TeacherName", ""));
        settings.setTeacherComputerIp(prefs.getString("TeacherIP", ""));
        // Same Class101 default as AppConfig uses for its saved class id.
        settings.setClassId(prefs.getString("ClassID", "Class101"));
        settings.setTeacherComputerName(prefs.getString("TeacherMachineName", ""));
        settings.setEnableEnhancedSecurity(prefs.getBoolean("EnableEnhancedSecurity", false));
        settings.setEnhancedSecurityKey(prefs.getString("EnhancedSecurityKey", ""));
        // Both a true flag and a non-empty key are required; the key then stands in for classId in
        // AppConfig's enhanced passphrase.
        if(settings.isEnableEnhancedSecurity() && !TextUtils.isEmpty(settings.getEnhancedSecurityKey())){
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.useConnector = settings.isEnableEnhancedSecurity();
            appConfig.classId = settings.getEnhancedSecurityKey();
            appConfig.initKey();
        }

        settings.getAgentInfo().isTablet = isTablet(context, prefs);
        settings.getAgentInfo().batteryLevel = getBatteryLevel(context);
        settings.getAgentInfo().limiting = limiting;
        try {
            if(ipAddresses.size()>0)
            {
                settings.setIpAddress(((InetAddress) ipAddresses.get(0)).getHostAddress());
                try {
                    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter() ;
                    if( bluetooth != null ) {
                        settings.setMacAddress( "" + bluetooth.getAddress() );
                    }
                }  catch (Exception e){
                    e.printStackTrace() ;
                }
            }
            else
            {
                // Reports the first line of the logger's address list; an IOException there leaves
                // the IP address unset.
                settings.setIpAddress(Logger.readIpAddresses().split(System.lineSeparator())[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * DhcpInfo keeps the first octet in the lowest byte, so the bytes are printed from low to
     * high. Example: 0x04030201 gives 1.2.3.4.
     */
    public static String intToIp(int i) {
        return MessageFormat.format("{3}.{2}.{1}.{0}", (i >> 24) & 0xFF, (i >> 16) & 0xFF, (i >> 8) & 0xFF, (i & 0xFF));
    }

    /**
     * A stored value other than -1 is returned directly. Otherwise the screen diagonal in inches
     * decides. Example: 1080x1920 pixels at 400 dpi gives 2.7 by 4.8 inches and a diagonal of
     * about 5.5, so the device is not a tablet and 0 is stored.
     */
    public static boolean isTablet(final Context context, final SharedPreferences prefs) {
        final boolean isTabletFlag;
        try {
            int isTablet = prefs.getInt("IsTablet", -1);
            if (isTablet != -1) {
                return isTablet == 1;
            }

            final Resources resources = context.getResources();
            if (resources == null) {
                // Returns false without caching, so a later call measures again.
                return false;
            }

            final DisplayMetrics metrics = resources.getDisplayMetrics();
            if (metrics == null) {
                return false;
            }

            // screen diagonal in inches
            final float xdpi = metrics.xdpi, ydpi = metrics.ydpi;
            float w = metrics.widthPixels / xdpi;
            float h = metrics.heightPixels / ydpi;
            isTabletFlag = Math.sqrt(w * w + h * h) >= 7;
        } catch (Throwable ex) {
            Logger.error("DeviceInfo", "Exception isTablet", ex);
            return false ;
        }
        try {
            // apply writes in the background, and a write failure only logs; the computed flag is
            // still returned.
            prefs.edit().putInt("IsTablet", (isTabletFlag) ? 1 : 0).apply();
        } catch (Throwable ex) {
            Logger.error("DeviceInfo", "Exception isTablet", ex);
        }
        return  isTabletFlag;
    }

    /**
     * Passing a null receiver returns the last sticky battery broadcast without registering
     * anything. Example: level 45 on scale 100 gives 45, and level 3 on scale 4 gives 75. A
     * missing extra, a missing intent or any other error gives 50.
     */
    public static int getBatteryLevel(final Context context) {
        try {
            final Intent battery = context.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                double batteryLevel = (level / (double) scale) * 100.0;
                return (int)batteryLevel;
            }
        } catch (Throwable ignore) {
        }

        return 50;
    }
}
