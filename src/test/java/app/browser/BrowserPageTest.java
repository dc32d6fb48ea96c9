/*
 * Robolectric tests of the in-app browser page, driven by the class page's JS commands and by
 * typing into the URL input. browser() finds the fragment by its page tag, and rows() joins a
 * table's rows into one string so a whole table can be checked at once. Commands go through the
 * shared run() helper, which idles the main looper, so each assertion sees the work the command
 * posted.
 */
package app.browser;

import static app.browser2.ClassPageTest.idle;
import static app.browser2.ClassPageTest.run;
import static app.browser2.ClassPageTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.inputmethod.EditorInfo;
import app.presenter.PageType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wellavan.insight.sta.*;
import com.wellavan.insight.sta.ui.MainActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {

    /**
     * The cast fails if a fragment of another type holds the Browser tag.
     */
    static BrowserFragment browser(MainActivity a) {
        return (BrowserFragment) a.getSupportFragmentManager().findFragmentByTag(PageType.Browser.tag);
    }

    /**
     * group_concat joins the expression over every row with commas, so the rows a.com/1 and
     * c.net/1 give "a.com1,c.net1"; an empty table gives SQL NULL, which comes back as null, as
     * the stopWebLimiting check expects.
     */
    static String rows(String what, String table) {
        return DatabaseUtils.stringForQuery(DatabaseHelper.getDatabase(), "SELECT group_concat(" + what + ") FROM " + table, null);
    }

    @Test
    public void webLimitRulesReplaceStoredSitesAndBlock() {
        var a = start(false);
        var b = browser(a);
        // A blacklist stores each site with block 1, and a host with a www prefix still matches
        // a.com.
        run(a, "startWebLimiting", "{'mode':'blacklisting','sites':['a.com','c.net']}");
        assertEquals("a.com1,c.net1", rows("site || block", "WebLimitSite"));
        assertTrue(b.isBlocked("http://www.a.com/x"));
        assertFalse(b.isBlocked("b.org"));
        // With b.org showing, a whitelist that leaves b.org out must replace the page with
        // about:blank.
        b.viewModel.url.setValue("http://b.org/x");
        // The new rule replaces the stored rows instead of adding to them: only a.com is left, now
        // with block 0.
        run(a, "startWebLimiting", "{'mode':'whitelisting','sites':['a.com']}");
        assertEquals("a.com0", rows("site || block", "WebLimitSite"));
        assertEquals("about:blank", b.viewModel.url.getValue());
        assertFalse(b.isBlocked("a.com"));
        run(a, "stopWebLimiting", "{}");
        assertNull(rows("site", "WebLimitSite"));
    }

    // an address without a scheme is checked off the UI thread, and loads once the check is back
    static String go(BrowserFragment b, String text) throws InterruptedException {
        // The last URL and the set of live threads are taken before acting, so threads started by
        // the go action can be told apart and joined.
        String last = shadowOf(b.webView).getLastLoadedUrl();
        var threads = Thread.getAllStackTraces().keySet();
        b.urlInput.setText(text);
        b.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text without a scheme loads nothing at once; each new thread gets up to 5 s to finish,
        // and then idle() runs the load it posted.
        if (!text.startsWith("http")) {
            assertEquals(last, shadowOf(b.webView).getLastLoadedUrl());
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!threads.contains(t)) t.join(5000);
            }
        }
        idle();
        return shadowOf(b.webView).getLastLoadedUrl();
    }

    /**
     * Resource id of the input's start icon, which the page sets from the scheme of the loaded
     * address.
     */
    static int icon(BrowserFragment b) {
        return shadowOf(b.urlInput.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    @Test
    public void goLoadsOrSearchesAndPagesGoToHistory() throws Exception {
        var a = start(false);
        var b = browser(a);
        assertEquals("https://x.org/", go(b, "https://x.org/"));
        assertEquals(R.drawable.ic_baseline_https_24, icon(b));
        // A bare host loads as typed but shows the warning icon rather than the https one.
        assertEquals("localhost", go(b, "localhost"));
        assertEquals(R.drawable.ic_baseline_warning_24, icon(b));
        run(a, "startWebLimiting", "{'mode':'blacklisting','sites':['localhost']}");
        // Once localhost is blacklisted, the load turns into about:blank and the input is cleared.
        assertEquals("about:blank", go(b, "localhost"));
        assertEquals("", b.urlInput.getText().toString());
        // Text that is not an address becomes a search query, with the space encoded as "+".
        assertEquals("https://www.google.com/search?q=no+place", go(b, "no place"));
        var client = shadowOf(b.webView).getWebViewClient();
        // Only x.org reaches the history table, unsynced (0); the about:blank start is not stored.
        client.onPageStarted(b.webView, "https://x.org/", null);
        client.onPageStarted(b.webView, "about:blank", null);
        assertEquals("https://x.org/0", rows("url || synced", "WebHistoryTable"));
        // Showing the Browser page expands the sheet, and the close button collapses it.
        a.viewModel.setPage(PageType.Browser);
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, a.browserSheet.getState());
        b.getView().findViewById(R.id.ibBrowserClose).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, a.browserSheet.getState());
    }
}
