/*
 * One class gives MainActivity its LiveData observers, its activity-result callback and its bottom
 * navigation listener, and each instance plays only the role its kind selects. A page change
 * arranges the browser and privacy bottom sheets. Navigation items become page changes on the
 * shared view model, and a granted screen-capture consent is stored in Logger.projection.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationBarView;
import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

import util.Logger;

/**
 * MainActivity's callbacks, by kind: 0 page changes, 1 blank-screen state, 2 chat disabled,
 * 3 screen-capture consent result, 4 bottom navigation, 5 holds the activity for AppConfigManager.
 */
public final class ActivityHolder implements Observer, ActivityResultCallback<ActivityResult>, NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;
    /**
     * Selects the branch of onChanged; kinds outside 0 to 2 do nothing there.
     */
    public final int kind;

    public ActivityHolder(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                PageType page = (PageType) obj;
                // The page is stored first, so currentPage is updated even for Settings, which
                // changes no sheet here.
                activity.currentPage = page;
                // Browser and PrivacyPolicy or Chat each expand their own sheet and collapse the
                // other, so at most one sheet is open; Class collapses both.
                if (page == PageType.Browser) {
                    activity.browserSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    activity.privacySheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (page == PageType.PrivacyPolicy || page == PageType.Chat) {
                    activity.privacySheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    activity.browserSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (page == PageType.Class) {
                    activity.browserSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    activity.privacySheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Any page other than Settings dismisses the dialog fragment held in
                // currentFragment and then clears it. State loss is allowed, so this also works
                // after the state has been saved.
                if (page != PageType.Settings && activity.currentFragment != null) {
                    activity.currentFragment.dismissAllowingStateLoss();
                    activity.currentFragment = null;
                }
                return;
            }
            case 1:
                // The new value is not read here; the activity's updateAgentStatus runs instead.
                activity.updateAgentStatus();
                return;
            case 2:
                // Only a true value closes the chat, and only when the class page's model exists;
                // false or null leaves the chat as it is.
                if (Boolean.TRUE.equals(obj) && activity.viewModel.classModel != null) {
                    activity.viewModel.classModel.isChatOpen.setValue(false);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The screen-capture consent asked for by BlankScreenTask kind 4.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Logger.projection = manager.getMediaProjection(result.getResultCode(), result.getData());
            Logger.info("MainActivity", "Screen capture granted");
        } else {
            Logger.info("MainActivity", "Screen capture not granted: " + result.getResultCode());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigation_home) {
            activity.viewModel.setPage(PageType.Class);
        } else if (id == R.id.navigation_browser) {
            activity.viewModel.setPage(PageType.Browser);
        } else if (id == R.id.navigation_privacy) {
            activity.viewModel.setPage(PageType.PrivacyPolicy);
        } else if (id == R.id.navigation_settings) {
            // Settings does not set a page on the view model; unlike the other three items, it
            // goes through navigateTo.
            activity.navigateTo(R.id.navigation_settings);
        }
        // Every item, including one with no branch, is reported as handled, so it is shown as
        // selected.
        return true;
    }
}
