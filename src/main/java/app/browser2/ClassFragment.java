/*
 * Hosts the class web page in a WebView and keeps it in sync with LiveData from the
 * activity-scoped MainViewModel and a fragment-scoped ClassViewModel. onCreateView must run first:
 * it stores the ClassViewModel in viewModel.classModel, binds the views, picks the Chromebook or
 * phone title layout, and registers one ClassObserver per LiveData, with the kind number choosing
 * the handler. onViewCreated sets up the WebView with its client, chrome client and
 * ClassJsInterface bridge, then posts any saved class URL and the stored class id. The last loaded
 * URL is kept in classUrl and carried across recreation through the saved state bundle.
 */
package app.browser2;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

import base.BaseFragment;

import app.browser.BrowserClickListener;
import projection.CompatUtils;
import util.Logger;
import prefs.PreferenceUtil;
import app.presenter.MainViewModel;
import app.presenter.PageType;
import app.presenter.Pages;

public class ClassFragment extends BaseFragment {
  public MainViewModel viewModel;
  public WebView webView;

  public TextView emptyMessage;

  public TextView classTitle;

  /**
   * True on Chromebooks; it also makes ClassObserver skip the openChat JavaScript call.
   */
  public boolean showSettings = false;
  /**
   * Set by ClassObserver when a new URL is loaded, and written to the saved state under CLASS_URL.
   */
  public String classUrl;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    // Replaces classModel on the shared MainViewModel each time the view is created, so other code
    // reading classModel reaches this fragment's instance.
    viewModel.classModel = new ViewModelProvider(this).get(ClassViewModel.class);
    View view = inflater.inflate(R.layout.fragment_class, container, false);
    emptyMessage = view.findViewById(R.id.tvEmptyScreenMsgHome);
    classTitle = view.findViewById(R.id.title_class_cb);
    webView = view.findViewById(R.id.webview);
    final View ibSettings = view.findViewById(R.id.ibSettings);
    // Without an attached activity, the title bars keep their layout defaults and the settings
    // button gets no listener.
    if (getActivity() != null) {
      showSettings =
              Logger.isChromebook(getActivity().getApplicationContext());
      if (showSettings) {
        view.findViewById(R.id.rlClassTitleBar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_class).setVisibility(View.GONE);
      } else {
        view.findViewById(R.id.rlClassTitleBar).setVisibility(View.GONE);
        view.findViewById(R.id.title_class).setVisibility(View.VISIBLE);
      }

      if (ibSettings != null) {
        ibSettings.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        ibSettings.setOnClickListener(new BrowserClickListener(1, this));
      }
    }
    // Kinds 0 to 7 map to the cases in ClassObserver's switch; pairing a number with a different
    // LiveData would route updates to the wrong handler.
    viewModel.classModel.emptyMessageId.observe(getViewLifecycleOwner(), new ClassObserver(this, 0));
    viewModel.displayEnabledLive.observe(
        getViewLifecycleOwner(), new ClassObserver(this, 1));
    viewModel.classModel.reloadUrl.observe(getViewLifecycleOwner(), new ClassObserver(this, 2));
    viewModel.removedFromClassLive.observe(getViewLifecycleOwner(), new ClassObserver(this, 3));
    viewModel.classModel.isChatOpen.observe(getViewLifecycleOwner(), new ClassObserver(this, 4));
    viewModel.classModel.actionEvent.observe(getViewLifecycleOwner(), new ClassObserver(this, 5));
    viewModel.classModel.classId.observe(getViewLifecycleOwner(), new ClassObserver(this, 6));
    viewModel.classModel.language.observe(getViewLifecycleOwner(), new ClassObserver(this, 7));

    return view;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Saves the last loaded URL, which is null if nothing has loaded yet; both restore paths skip
    // empty values.
    outState.putString("CLASS_URL", classUrl);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    final MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      SharedPreferences pref = PreferenceUtil.getPreferences(activity);

      BrowserClient client = new BrowserClient(activity, null, PageType.Class);
      BrowserChromeClient chromeClient = new BrowserChromeClient(activity);
      Pages.setUpWebView(webView, client, chromeClient);
      // Exposes onMobilePerformAction to page JavaScript under the name ClassJsInterface.
      webView.addJavascriptInterface(new ClassJsInterface(activity.presenter), "ClassJsInterface");
      viewModel.setPage(PageType.Class);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        CompatUtils.enableSafeBrowsing(webView.getSettings());
      }
      webView.getSettings().setAllowContentAccess(true);
      // Remote WebView debugging follows the app's debuggable flag.
      WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
      // onViewStateRestored repeats this restore. postValue keeps only the latest pending value,
      // and ClassObserver reloads session info instead of the page when the URL already matches.
      if (savedInstanceState != null) {
        try {
          String classUrl = savedInstanceState.getString("CLASS_URL");
          if (!TextUtils.isEmpty(classUrl)) {
            Logger.info("ClassFragment", "onViewStateRestored: " + classUrl);
            viewModel.classModel.reloadUrl.postValue(classUrl);
          }
        } catch (Exception e) {
          Logger.error("ClassFragment", "onViewCreated", e);
        }
      }
      // Falls back to Class101 when no ClassID preference is stored; the posted value sets the
      // title through observer kind 6.
      viewModel.classModel.classId.postValue(
              pref.getString(
                      "ClassID",
                      "Class101"));
    }
  }

  @Override
  public final void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      try {
        String classUrl = savedInstanceState.getString("CLASS_URL");
        if (!TextUtils.isEmpty(classUrl)) {
          Logger.info("ClassFragment", "onViewStateRestored: " + classUrl);
          viewModel.classModel.reloadUrl.postValue(classUrl);
        }
      } catch (Exception e) {
        Logger.error("ClassFragment", "onViewStateRestored", e);
      }
    }
  }

}
