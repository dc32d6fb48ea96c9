package com.wellavan.insight.sta.service.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellavan.insight.sta.InsightStudent;
import com.wellavan.insight.sta.ui.MainActivity;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Test
    public void chromebookStartsTheLocalServerWhichServesHomeAndWebLimitsThenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("org.chromium.arc", true);
        // The application was created before the feature was set, so the flag is worked out again
        // here.
        InsightStudent.instance.chromebook = Logger.isChromebook(app); // as the application's onCreate finds it
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records started services without running them, so the test builds the
        // service itself from this intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());

        // Filled before the service starts so that /webLimitSettings has this map to return.
        CoreService.webLimitSettings.put("mode", "blacklisting");
        // Flags 0 and start id 1.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        // The server starts on its own thread. The loop polls for up to 10 s and does not assert;
        // if the server never runs, the GETs below fail.
        for (long end = System.currentTimeMillis() + 10000; !service.get().server.isRunning() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // /home answers with its query parameters as a JSON object, in the order they were given.
        assertEquals("{\"qid\":\"q1\",\"cs\":\"start\",\"pn\":\"com.wellavan.insight.sta\"}",
                get("/home/?qid=q1&cs=start&pn=com.wellavan.insight.sta"));
        assertEquals("{\"mode\":\"blacklisting\"}", get("/webLimitSettings"));

        service.destroy();
        for (long end = System.currentTimeMillis() + 10000; service.get().server.isRunning() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // Delivers the broadcasts queued on the main looper so that getBroadcastIntents sees them.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> statuses = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.wellavan.insight.sta.server.receiver".equals(i.getAction()))
                .map(i -> i.getIntExtra("status", 0)).collect(Collectors.toList());
        // Status 1 at start, then 2 at stop. A broadcast without the extra would read as 0 and
        // fail.
        assertEquals(List.of(1, 2), statuses);
    }

    private static String get(String path) throws Exception {
        // openStream throws on a refused connection or an error status, which fails the test.
        try (InputStream in = new URL("http://127.0.0.1:8890" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
