/*
 * Tests MainActivity's back key and its audio permission prompt. It uses start and idle from
 * ClassPageTest.
 */
package com.wellavan.insight.sta.ui;

import static app.browser2.ClassPageTest.idle;
import static app.browser2.ClassPageTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import app.events.AgentSession;
import app.presenter.PageType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wellavan.insight.sta.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityInputTest {

    @Test
    public void backCollapsesSheetsThenWarnsThenEndsTheClass() {
        var a = start(false);
        // Set so that the test can later see it cleared to "".
        a.prefs.edit().putString("CLASS_URL", "c").commit();
        // For each bottom-sheet page, back collapses both sheets and shows no exit toast.
        for (var page : new PageType[] {PageType.Browser, PageType.PrivacyPolicy}) {
            a.viewModel.setPage(page);
            idle();
            a.onBackPressed();
            idle();
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, a.browserSheet.getState());
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, a.privacySheet.getState());
            assertNull(ShadowToast.getLatestToast());
        }
        // With display enabled, the first back only shows the exit message. The second finishes
        // the activity, turns display off and clears CLASS_URL.
        a.viewModel.setDisplayEnabled(true);
        a.onBackPressed();
        assertEquals(a.getString(R.string.app_exit_message), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        idle();
        assertTrue(a.isFinishing());
        assertFalse(a.viewModel.displayEnabledLive.getValue());
        assertEquals("", a.prefs.getString("CLASS_URL", null));
    }

    @Test
    public void audioDialogAsksAndTheAnswerRechecks() {
        var a = start(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        var asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"}, asked.requestedPermissions);
        // The handle is dropped so that a non-null value afterwards shows the permission result
        // made a new connection.
        AgentSession.socketHandle.disconnect();
        AgentSession.socketHandle = null;
        // Both results are 0, PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        assertNotNull(AgentSession.socketHandle);
    }
}
