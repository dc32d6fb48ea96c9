/*
 * Closes a bottom sheet's owner once its behavior reports STATE_HIDDEN, ignoring every other state
 * and all slide events. kind picks the target type: 0 is a BlankScreenDialogFragment, 1 is a
 * ScreenFragment that first refreshes MainActivity, 2 is a BottomSheetDialog that is cancelled,
 * and any other value is a BottomSheetDialogFragment that is dismissed.
 */
package app.browser2;

import android.view.View;

import com.wellavan.insight.sta.ui.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.settings.ScreenFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class DismissOnHideCallback extends BottomSheetBehavior.BottomSheetCallback {

  /**
   * Cast according to kind; a target of the wrong type throws ClassCastException when the sheet
   * hides.
   */
  public final Object target;
  public final int kind;

  public DismissOnHideCallback(int kind, Object target) {
    super();
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onSlide(View view, float slideOffset) {}

  @Override
  public final void onStateChanged(View sheet, int newState) {
    switch (kind) {
      case 0:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ((BlankScreenDialogFragment) target).dismiss();
        return;
      case 1:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ScreenFragment settingsDialogFragment = (ScreenFragment) target;
        // The refresh runs only while the fragment is attached; the dismiss happens either way.
        if (settingsDialogFragment.getActivity() != null) {
          ((MainActivity) settingsDialogFragment.getActivity()).refreshView();
        }
        settingsDialogFragment.dismiss();
        return;
      case 2:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ((BottomSheetDialog) target).cancel();
        return;
      default:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ((BottomSheetDialogFragment) target).dismiss();
        return;
    }
  }
}
