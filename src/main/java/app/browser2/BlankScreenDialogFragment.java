package app.browser2;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.insight.sta.R;

import f.c_2;

import app.observers.ClassObserverAdapter;
import app.presenter.MainViewModel;
import q2.j_2;
import w0.l0_2;

public class BlankScreenDialogFragment extends j_2 {

  public TextView blankMessage;

  public ImageView blankImage;

  public static final int STYLE_NONE = 0;
  public MainViewModel viewModel;

  @Override
  public final Dialog N(Bundle savedInstanceState) {
    final Dialog dialog = super.N(savedInstanceState);
    dialog.setOnShowListener(new BottomSheetOnShowListener(this, 0));
    return dialog;
  }

  @Override
  public final void u(Bundle savedInstanceState) {
    super.u(savedInstanceState);
    if (l0_2.F(2)) {
      Log.d("FragmentManager", "Setting style and theme for DialogFragment " + this + " to 0, 16973838");
    }
    a0 = 0;
    b0_3 = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
  }

  @Override
  public final View v(LayoutInflater inflater, ViewGroup container) {
    final c_2 vmp = new c_2(H());
    viewModel = (MainViewModel) vmp.g(MainViewModel.class);
    final View view = inflater.inflate(R.layout.fragment_blank_screen, container, false);
    blankMessage = (TextView) view.findViewById(R.id.tvBlankScreenMsg);
    blankImage = (ImageView) view.findViewById(R.id.ivBlankScreenImg);
    return view;
  }

  @Override
  public final void D(Bundle savedInstanceState) {
    viewModel.blankScreen.e(q(), new ClassObserverAdapter(2, this));
    viewModel.blankScreenShown.f(Boolean.TRUE);
  }
}
