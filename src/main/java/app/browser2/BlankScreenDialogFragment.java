/*
 * Shows a full-screen bottom sheet that follows the blank-screen data in the shared MainViewModel.
 * onCreateDialog attaches a show listener that expands the sheet and dismisses this fragment once
 * it is hidden. onCreateView binds the activity-scoped view model and the message and image views.
 * onViewCreated then starts observing and reports that the sheet is showing, so viewModel must
 * already be set by onCreateView.
 */
package app.browser2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.wellavan.insight.sta.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.observers.ClassObserverAdapter;
import app.presenter.MainViewModel;

public class BlankScreenDialogFragment extends BottomSheetDialogFragment {

  public TextView blankMessage;

  public ImageView blankImage;

  public MainViewModel viewModel;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Kind 0 makes the listener expand the sheet, allow hiding, and dismiss this fragment when the
    // sheet reaches the hidden state.
    dialog.setOnShowListener(new BottomSheetOnShowListener(this, 0));
    return dialog;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Scoped to the activity, so this sheet shares state with every other screen that gets
    // MainViewModel the same way.
    viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    final View view = inflater.inflate(R.layout.fragment_blank_screen, container, false);
    blankMessage = view.findViewById(R.id.tvBlankScreenMsg);
    blankImage = view.findViewById(R.id.ivBlankScreenImg);
    return view;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    viewModel.blankScreenLive.observe(getViewLifecycleOwner(), new ClassObserverAdapter(2, this));
    // postValue delivers on the main thread later, so observers see the shown flag after this
    // method returns.
    viewModel.blankScreenShownLive.postValue(Boolean.TRUE);
  }
}
