/*
 * Expands a bottom sheet dialog as soon as it is shown and registers a callback that dismisses the
 * owning fragment when the sheet is hidden. The kind value chooses the owner type: 0 casts the
 * owner to BlankScreenDialogFragment and any other value casts it to ScreenFragment. An owner of
 * the wrong type fails with ClassCastException when the dialog shows.
 */
package app.browser2;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.wellavan.insight.sta.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import app.settings.ScreenFragment;

public final class BottomSheetOnShowListener implements DialogInterface.OnShowListener {

    public final BottomSheetDialogFragment owner;
    /**
     * 0 for the blank-screen sheet; every other value is handled as the settings screen.
     */
    public final int kind;

    public BottomSheetOnShowListener(BottomSheetDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0:
                {
                    BlankScreenDialogFragment dlg = (BlankScreenDialogFragment) owner;

                    BottomSheetDialog dlgCustom = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = dlgCustom.findViewById(R.id.design_bottom_sheet);
                    // Throws NullPointerException if the dialog has no design_bottom_sheet
                    // container, because BottomSheetBehavior.from needs a real view.
                    Objects.requireNonNull(bottomSheet);
                    final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Only the blank-screen case sets hideable explicitly, so a swipe down can
                    // reach STATE_HIDDEN and trigger the dismissal callback.
                    behavior.setHideable(true);
                    final DismissOnHideCallback listener = new DismissOnHideCallback(0, dlg);
                    behavior.addBottomSheetCallback(listener);
                    break;
                }
            default:
                {
                    ScreenFragment dlg = (ScreenFragment) owner;

                    BottomSheetDialog dlgCustom = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = dlgCustom.findViewById(R.id.design_bottom_sheet);
                    Objects.requireNonNull(bottomSheet);
                    final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Callback kind 1 refreshes MainActivity before dismissing the settings
                    // fragment.
                    final DismissOnHideCallback listener = new DismissOnHideCallback(1, dlg);
                    behavior.addBottomSheetCallback(listener);
                    break;
                }
        }
    }
}
