package base;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the main screen's pages: embedded in a container, or shown as a bottom-sheet dialog.
 */
public class BaseFragment extends BottomSheetDialogFragment {
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity requireHostActivity() {
        return requireActivity();
    }
}
