/*
 * Robolectric tests of the class page: the WebView that hosts the class, the JS bridge commands it
 * sends to the app, and the WebView client callbacks. start() stores connector prefs that point at
 * a local port, then builds and resumes the activity. run() wraps a command and its data in the
 * JSON that ClassJsInterface takes and returns the last evaluated script, so a test can check the
 * page's reply. The browser tests reuse start(), idle() and run().
 */
package app.browser2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import api.DownloadCallback;
import app.events.*;
import app.presenter.PageType;
import com.wellavan.insight.sta.*;
import com.wellavan.insight.sta.data.model.BlankScreen;
import com.wellavan.insight.sta.ui.MainActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Locale;
import javax.imageio.ImageIO;
import network.TeacherApiManager;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import prefs.PreferenceUtil;
import response.SettingsResult;
import retrofit2.Response;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
public class ClassPageTest {
    @After
    public void tearDown() {
        // One test makes FRANCE the default locale, and the default would otherwise carry into
        // later tests in the same JVM.
        Locale.setDefault(Locale.US);
    }

    // the session tries a dead connector, so no UDP port is bound
    public static MainActivity start(boolean chromebook) {
        var app = RuntimeEnvironment.getApplication();
        // The feature flag is set before the activity is built, so the activity built next sees
        // it.
        shadowOf(app.getPackageManager()).setSystemFeature("org.chromium.arc", chromebook);
        PreferenceUtil.getPreferences(app).edit()
                .putBoolean("UseConnector", true).putString("ConnectorUrl", "http://127.0.0.1:18892").commit();
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those steps posted.
        var a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    public static void idle() {
        // Runs the tasks already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ClassFragment page(MainActivity a) {
        return (ClassFragment) a.getSupportFragmentManager().findFragmentByTag(PageType.Class.tag);
    }

    // ' stands for " in data; returns the last JS run
    public static String run(MainActivity a, String cmd, String data) {
        var web = shadowOf(page(a).webView);
        ((ClassJsInterface) web.getJavascriptInterface("ClassJsInterface"))
                .onMobilePerformAction("{\"cmd\":\"" + cmd + "\",\"data\":" + data.replace('\'', '"') + "}");
        idle();
        return web.getLastEvaluatedJavascript();
    }

    /**
     * The field stays null unless the static call happens, so asserting false also proves the call
     * was made.
     */
    @Implements(WebView.class)
    public static class DebugShadow extends ShadowWebView {
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            debugging = on;
        }
    }

    @Test
    @Config(shadows = DebugShadow.class)
    public void classPageLoadsTheClassAndTalksToIt() throws Exception {
        var a = start(false);
        assertEquals(false, DebugShadow.debugging); // not a debuggable build
        var page = page(a);
        var web = shadowOf(page.webView);
        // Before any class page has been downloaded, the empty message is shown in place of the
        // WebView.
        assertTrue(page.emptyMessage.isShown());
        // Feeding the download callback a "<p>" body leaves a class URL in the prefs, which
        // loadClass then loads.
        new DownloadCallback(new TeacherApiManager(a, false), new SettingsResult("/m/studentview.html"), a.getFilesDir())
                .onResponse(null, Response.success(ResponseBody.create(null, "<p>")));
        String url = a.prefs.getString("CLASS_URL", "");
        a.loadClass();
        idle();
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(page.webView.isShown());
        // With that URL already loaded, a second loadClass only evaluates loadActiveSessionInfo
        // rather than reloading.
        a.loadClass();
        idle();
        assertEquals("javascript: loadActiveSessionInfo();", web.getLastEvaluatedJavascript());
        // When the page finishes, the app sends the current language as an underscore tag, en_GB
        // here.
        web.getWebViewClient().onPageFinished(page.webView, url);
        assertEquals("javascript: setLocalizationLanguage(\"en_GB\")", web.getLastEvaluatedJavascript());
        // Both the default locale and the configuration are set to French before
        // onConfigurationChanged, after which fr_FR is sent.
        Locale.setDefault(Locale.FRANCE);
        var fr = new Configuration(a.getResources().getConfiguration());
        fr.setLocale(Locale.FRANCE);
        a.onConfigurationChanged(fr);
        idle();
        assertEquals("javascript: setLocalizationLanguage(\"fr_FR\")", web.getLastEvaluatedJavascript());
        // The proxy answers every call with "OPTIONS", so getMethod reports OPTIONS, and the
        // client returns a response with status 200 rather than null.
        var options = web.getWebViewClient().shouldInterceptRequest(page.webView, (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class[] {WebResourceRequest.class}, (p, m, args) -> "OPTIONS"));
        assertEquals(200, options.getStatusCode());
        // A service event is forwarded to the page as performAction with its JSON unchanged.
        new ServiceEventCallback(AgentSession.instance, 1).call(new JSONObject().put("handlerFuncName", "lock"));
        idle();
        assertEquals("javascript: performAction({\"handlerFuncName\":\"lock\"})", web.getLastEvaluatedJavascript());
        // Setting removedFromClassLive to true clears the cookie stored for the class URL.
        CookieManager.getInstance().setCookie(url, "k=v");
        a.viewModel.removedFromClassLive.setValue(true);
        idle();
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void pageCommandsReachTheApp() {
        var a = start(false);
        run(a, "launchSettings", "{}");
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(PageType.Settings.tag));
        // sendMessage replies openChat(true); switchBackToClass replies openChat(false) and
        // returns to the Class page.
        assertEquals("javascript: openChat(true)", run(a, "sendMessage", "{}"));
        run(a, "launchUrl", "'https://x.org/'");
        assertEquals(PageType.Browser, a.currentPage);
        assertEquals("javascript: openChat(false)", run(a, "switchBackToClass", "{}"));
        assertEquals(PageType.Class, a.currentPage);
        // The data is a JSON string holding JSON: after the ' swap, '{\'height\':300}' becomes
        // "{\"height\":300}", which the app parses a second time to store SSHeight 300.
        run(a, "sssettingschanged", "'{\\'height\\':300}'");
        assertEquals(300, a.prefs.getInt("SSHeight", 0));
        run(a, "onClassStart", "{'agentId':'t1'}");
        assertEquals("t1", a.prefs.getString("TeacherAgentId", ""));
        run(a, "onClassEnd", "{}");
        assertFalse(a.viewModel.displayEnabledLive.getValue());
        // Clearing first makes the next started activity the one bringAppToForeground launched.
        shadowOf(a).clearNextStartedActivities();
        run(a, "bringAppToForeground", "{}");
        assertTrue((shadowOf(a).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Logging has to be on for the unknown-command line to reach ShadowLog under its tag.
        Logger.enableLogging = true;
        run(a, "shout", "{}");
        assertTrue(ShadowLog.getLogsForTag("FARIS#").toString().contains("unknown command: shout"));
    }

    @Test
    public void chromebookShowsSettingsAndUsesChrome() {
        // With the feature set, web limiting and launchUrl send intents to the org.chromium.arc
        // intent helper package instead of the in-app browser.
        var a = start(true);
        assertTrue(page(a).getView().findViewById(R.id.ibSettings).isShown());
        // %s takes "start" when limiting begins and "end" when it stops.
        String home = ":8890/home/?qid=QID_PLACEHOLDER&cs=%s&pn=com.wellavan.insight.sta";
        run(a, "startWebLimiting", "{'sites':['a.com']}");
        assertChrome(a, String.format(home, "start"));
        run(a, "stopWebLimiting", "{}");
        assertChrome(a, String.format(home, "end"));
        run(a, "launchUrl", "'https://x.org/'");
        assertChrome(a, "https://x.org/");
        run(a, "setClassName", "{'className':'Maths'}");
        assertEquals("Maths", page(a).classTitle.getText().toString());
    }

    static void assertChrome(MainActivity a, String url) {
        // Takes the next started intent; on failure the data string is the assertion message.
        Intent chrome = shadowOf(a).getNextStartedActivity();
        assertEquals("org.chromium.arc.intent_helper", chrome.getPackage());
        assertTrue(chrome.getDataString(), chrome.getDataString().endsWith(url));
    }

    @Test
    public void blankScreenShowsMessageAndImageUntilStopped() throws Exception {
        var a = start(false);
        var png = new File(a.getCacheDir(), "b.png");
        // BufferedImage type 1 is TYPE_INT_RGB, so a 4x4 RGB PNG lands in the cache dir for the
        // image URL.
        ImageIO.write(new BufferedImage(4, 4, 1), "png", png);
        var screen = new BlankScreen();
        screen.message = "Eyes up";
        screen.displayBlankScreenImage = true;
        screen.imageUrl = png.toURI().toString();
        // The settings are in the view model before startBlankScreen, and the dialog it shows
        // reads them.
        a.viewModel.blankScreenLive.setValue(screen);
        run(a, "startBlankScreen", "{}");
        var blank = a.blankFragment;
        assertEquals("Eyes up", blank.blankMessage.getText().toString());
        var w = blank.getDialog().getWindow();
        assertTrue((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The fragment's view fills the dialog window's full height.
        assertEquals(w.getDecorView().getHeight(), blank.requireView().getHeight());
        // The image loads off the main thread, so this polls up to 250 times, sleeping 20 ms and
        // idling each time (about 5 s), until a drawable appears.
        for (int i = 0; i < 250 && blank.blankImage.getDrawable() == null; i++, idle()) {
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, blank.blankImage.getVisibility());
        assertTrue(a.viewModel.blankScreenShownLive.getValue());
        // stopBlankScreen removes the fragment and clears the shown flag.
        run(a, "stopBlankScreen", "{}");
        assertFalse(blank.isAdded());
        assertFalse(a.viewModel.blankScreenShownLive.getValue());
    }

    @Test
    public void videoGoesFullScreenAndPermissionsAreGranted() {
        var a = start(false);
        var chrome = shadowOf(page(a).webView).getWebChromeClient();
        View video = new View(a);
        // Showing wraps the video in a VideoContainer and requests orientation 0 (landscape);
        // hiding runs the callback, detaches the container and requests 1 (portrait).
        chrome.onShowCustomView(video, () -> video.setTag("hidden"));
        assertTrue(video.getParent() instanceof VideoContainer);
        assertEquals(0, a.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals("hidden", video.getTag());
        assertNull(((View) video.getParent()).getParent());
        assertEquals(1, a.getRequestedOrientation());
        // The one-element array lets the anonymous request record what was granted, and the idle
        // runs any posted grant before the check.
        String[] granted = {null};
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] r) { granted[0] = r[0]; }
            public void deny() { }
        });
        idle();
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0]);
    }
}
