package app.browser2;

import android.view.View;

import com.wellavan.insight.sta.ui.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.settings.ScreenFragment;
import q2.d_2;
import q2.i_2;
import q2.j_2;

public final class DismissOnHideCallback extends d_2 {

  public final Object target;
  public final int kind;

  public DismissOnHideCallback(int kind, Object target) {
    super();
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void b(View view) {}

  @Override
  public final void c(View sheet, int newState) {
    int kind = this.kind;
    Object target = this.target;
    switch (kind) {
      case 0:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ((BlankScreenDialogFragment) target).Q();
        return;
      case 1:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ScreenFragment settingsDialogFragment = (ScreenFragment) target;
        if (settingsDialogFragment.g() != null) {
          ((MainActivity) settingsDialogFragment.g()).refreshView();
        }
        ((ScreenFragment) target).Q();
        return;
      case 2:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ((i_2) target).cancel();
        return;
      default:
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
          return;
        }
        ((j_2) target).M(false, false);
        return;
    }
  }
}
