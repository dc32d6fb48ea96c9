/*
 * Tests the privacy policy page in both of its hosts. In MainActivity it opens in an expanded
 * bottom sheet from the navigation tab and from the settings link. Links to other hosts are not
 * followed there, and its close button returns to the Class page with the sheet collapsed. In
 * SignInActivity, opening it hides the name row and closing it shows the name and sign-in views
 * again.
 */
package com.wellavan.insight.sta.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.presenter.PageType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;
import com.wellavan.insight.sta.ui.SignInActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyFragmentTest {
    /**
     * The URL the policy WebView is expected to have loaded last.
     */
    static final String PAGE = "https://www.vendor.example/insight-privacy";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensFromTabAndSettingsLinkKeepsToItsHostAndClosesToTheClassPage() {
        // Written before the activity is built so that its start reads them.
        PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("UseConnector", true).putString("ConnectorUrl", "http://127.0.0.1:18899").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the item runs the navigation listener as a tap would.
        activity.bottomNav.setSelectedItemId(R.id.navigation_privacy);
        idle();
        assertEquals(PageType.PrivacyPolicy, activity.currentPage);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.privacySheet.getState());

        View page = activity.getSupportFragmentManager().findFragmentByTag(PageType.PrivacyPolicy.tag).requireView();
        WebView web = page.findViewById(R.id.wvPrivacyPolicy);
        // True means the WebView does not load the other host's link, so its last loaded URL is
        // still PAGE.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/x"));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.ibPrivacyClose).performClick();
        idle();
        assertEquals(PageType.Class, activity.currentPage);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.privacySheet.getState());

        // After this, currentFragment is the settings page, whose link opens the policy again.
        activity.navigateTo(R.id.navigation_settings);
        idle();
        activity.currentFragment.requireView().findViewById(R.id.tvPrivacyLink).performClick();
        idle();
        assertEquals(PageType.PrivacyPolicy, activity.currentPage);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.privacySheet.getState());
    }

    @Test
    public void closeInSignInShowsTheNameAndSignInViewsAgain() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.tvSignInPrivacy).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.llStudentName).getVisibility());
        // Visibility changes inside the click handler, so the assertions need no idle first.
        activity.findViewById(R.id.ibPrivacyClose).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fragPrivacyPolicy).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEnterYourName).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStudentName).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSignIn).getVisibility());
    }
}
