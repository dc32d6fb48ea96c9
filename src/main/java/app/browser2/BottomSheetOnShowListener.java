package app.browser2;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.wellavan.insight.sta.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Objects;

import app.settings.ScreenFragment;
import q2.i_2;
import q2.j_2;

public final class BottomSheetOnShowListener implements DialogInterface.OnShowListener {

    public final j_2 owner;
    public final int kind;

    public BottomSheetOnShowListener(j_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        int kind = this.kind;
        j_2 owner = this.owner;
        switch (kind) {
            case 0:
                {
                    BlankScreenDialogFragment dlg = (BlankScreenDialogFragment) owner;

                    i_2 dlgCustom = (i_2) dialog;
                    FrameLayout bottomSheet = (FrameLayout) dlgCustom.findViewById(R.id.design_bottom_sheet);
                    Objects.requireNonNull(bottomSheet);
                    final BottomSheetBehavior behavior = BottomSheetBehavior.A(bottomSheet);
                    behavior.K(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.H(true);
                    final DismissOnHideCallback listener = new DismissOnHideCallback(0, dlg);
                    final ArrayList directories = behavior.W;
                    if (!directories.contains(listener)) {
                        directories.add(listener);
                    }
                    break;
                }
            default:
                {
                    ScreenFragment dlg = (ScreenFragment) owner;

                    i_2 dlgCustom = (i_2) dialog;
                    FrameLayout bottomSheet = (FrameLayout) dlgCustom.findViewById(R.id.design_bottom_sheet);
                    Objects.requireNonNull(bottomSheet);
                    final BottomSheetBehavior behavior = BottomSheetBehavior.A(bottomSheet);
                    behavior.K(BottomSheetBehavior.STATE_EXPANDED);
                    final DismissOnHideCallback listener = new DismissOnHideCallback(1, dlg);
                    final ArrayList directories = behavior.W;
                    if (!directories.contains(listener)) {
                        directories.add(listener);
                    }
                    break;
                }
        }
    }
}
