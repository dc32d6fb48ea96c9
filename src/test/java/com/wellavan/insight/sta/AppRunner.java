package com.wellavan.insight.sta;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.wellavan.insight.sta.ui.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import prefs.PreferenceUtil;
import util.Logger;

/**
 * The host's part of starting the app (README "Run the app"): Robolectric has created InsightStudent
 * from the manifest; this sets up the manifest's provider, stores what the user would have entered,
 * starts MainActivity and keeps the main looper running. Not part of the normal test run:
 * mvn test -Dtest=AppRunner [-Drun.seconds=N] [-Dconnector=host:port] [-Dstudent=name] [-Dclass=id]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Logger.enableLogging = true;
        Robolectric.setupContentProvider(InitializationProvider.class, "com.wellavan.insight.sta.androidx-startup");
        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit();
        String connector = System.getProperty("connector", "");
        if (!connector.isEmpty()) {
            editor.putBoolean("UseConnector", true).putString("ConnectorUrl", "http://" + connector).putString("DisplayConnectorUrl", connector);
        }
        if (System.getProperty("student") != null) editor.putString("StudentName", System.getProperty("student"));
        if (System.getProperty("class") != null) editor.putString("ClassID", System.getProperty("class"));
        editor.commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("run.seconds", 10);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
