/*
 * Hosts the student's main screen: a home page plus browser and privacy pages in two bottom
 * sheets, driven by MainViewModel LiveData and a ClassSessionView presenter. onCreate must run
 * first because it sets up prefs, viewModel, the dialogs, the sheets and receiverHolder, which
 * every other method uses. Network replies arrive through onSuccess and onError. The downloaded
 * student view page is saved as a file URL under the CLASS_URL preference, which startClassLoader
 * and loadClass later load. Status reports and class loading run as delayed tasks on short-lived
 * pools, and UI changes are posted with runOnUiThread.
 */
package com.wellavan.insight.sta.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellavan.insight.sta.InsightStudent;
import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.data.model.BlankScreen;
import com.wellavan.insight.sta.data.model.ScreenshotSettings;
import com.wellavan.insight.sta.data.model.WebLimitRule;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import network.ApiListener;
import api.DownloadCallback;
import network.RetrofitClient;
import api.StudentApiService;
import network.TeacherApiManager;

import base.BaseFragment;

import app.browser2.BlankScreenDialogFragment;
import app.browser2.ClassViewModel;

import app.settings2.AppConfig;
import app.settings2.AppConfigManager;
import app.settings2.DeviceInfo;

import androidx.activity.result.contract.ActivityResultContracts;

import app.presenter.ActivityHolder;
import app.presenter.ActivityRef;
import main.ActivityReceiver;
import main.AgentStatusTask;
import app.presenter.BlankScreenTask;
import main.CancelButtonListener;
import app.presenter.ClassSessionView;
import main.DialogActionListener;
import app.presenter.LaunchUrlTask;
import app.presenter.MainPresenter;
import app.presenter.MainViewModel;
import app.presenter.PageType;
import app.presenter.Pages;

import receiver.StudentServiceReceiver;

import response.SettingsResult;

import prefs.PreferenceUtil;

import support.ViewModelProviderWrapper;

import util.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;

public class MainActivity extends AppCompatActivity implements ActivityRef, ApiListener {

    private static final String TAG = "MainActivity";

    /**
     * Read by onBackPressed to decide whether back collapses a sheet or counts toward leaving the
     * app.
     */
    public PageType currentPage;
    /**
     * Null until navigateTo shows a page as a dialog.
     */
    public BaseFragment currentFragment;

    /**
     * stopBlankScreen dismisses this fragment and resets the field to null.
     */
    public BlankScreenDialogFragment blankFragment;

    /**
     * applyAgentStatus, onBackPressed and onRequestPermissionsResult call this without a null
     * check, so it must be set before they run; resetController catches any failure instead.
     */
    public ClassSessionView presenter;

    /**
     * Both sheets start collapsed and not draggable, so only code changes their state;
     * onBackPressed collapses them again.
     */
    public BottomSheetBehavior browserSheet;
    public BottomSheetBehavior privacySheet;
    public BottomNavigationView bottomNav;

    public SharedPreferences prefs;
    public AlertDialog alertDialog;
    public MainViewModel viewModel;

    public ViewModelProviderWrapper receiverHolder;

    /**
     * Set from Logger.isChromebook in onCreate. It hides the bottom navigation, picks the download
     * endpoint and makes applyWebLimit open the home URL. The service receiver check in onCreate
     * uses InsightStudent.instance.chromebook instead.
     */
    public boolean chromebook = false;

    public final ActivityHolder navItemListener;
    public final ActivityResultLauncher launcher;
    public final ActivityReceiver statusReceiver;
    public final ActivityReceiver bringToFrontReceiver;
    /**
     * In the shown code this pool is only shut down, by showAlert; once shut down it rejects any
     * new task.
     */
    public final ScheduledExecutorService scheduler;

    /**
     * Counts back presses that reach the exit path; it returns to 0 only when the app is left.
     */
    public int backPressCount;

    public MainActivity() {
        // registerForActivityResult runs during construction, which the Activity Result API allows
        // because the activity has not yet reached STARTED.
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityHolder(this, 3));
        this.bringToFrontReceiver = new ActivityReceiver(this, 0);
        this.backPressCount = 0;
        this.currentFragment = null;
        this.scheduler = Executors.newScheduledThreadPool(2);
        this.navItemListener = new ActivityHolder(this, 4);
        this.chromebook = false;
        this.statusReceiver = new ActivityReceiver(this, 1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chromebook = Logger.isChromebook(this.getApplicationContext());
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.connect_error_title);
        alertDialogBuilder.setMessage(R.string.connect_error_msg);
        alertDialogBuilder.setNegativeButton(R.string.connect_error_end_class, new DialogActionListener(this, 1));
        // The dialog cannot be cancelled, so its end-class button is the user's only way out;
        // showAlert dismisses it from code.
        this.alertDialog = alertDialogBuilder.create();
        // The view model comes from ViewModelProvider, so it survives configuration changes and
        // keeps its LiveData values.
        this.viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        this.setContentView(R.layout.activity_main);
        final Context applicationContext = this.getApplicationContext();
        // Tablets run in landscape, all other devices in portrait.
        this.setRequestedOrientation((!DeviceInfo.isTablet(applicationContext, PreferenceUtil.getPreferences(applicationContext))) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.prefs = PreferenceUtil.getPreferences(this);
        // Pages.forNavItem returns a Pair of PageType (first) and Fragment (second).
        // commitNowAllowingStateLoss runs each transaction at once, so all three fragments exist
        // before the sheets and observers are set up.
        final Pair mainPage = Pages.forNavItem(R.id.navigation_home);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment, (Fragment) mainPage.second, ((PageType) mainPage.first).tag)
                .commitNowAllowingStateLoss();
        final Pair mainPage2 = Pages.forNavItem(R.id.navigation_browser);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_sheet_browser_container, (Fragment) mainPage2.second, ((PageType) mainPage2.first).tag)
                .commitNowAllowingStateLoss();
        final Pair mainPage3 = Pages.forNavItem(R.id.navigation_privacy);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_sheet_browser_container2, (Fragment) mainPage3.second, ((PageType) mainPage3.first).tag)
                .commitNowAllowingStateLoss();
        (this.browserSheet = BottomSheetBehavior.from(this.findViewById(R.id.bottom_sheet_browser))).setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.browserSheet.setDraggable(false);
        (this.privacySheet = BottomSheetBehavior.from(this.findViewById(R.id.bottom_sheet_privacy))).setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.privacySheet.setDraggable(false);

        this.bottomNav = this.findViewById(R.id.nav_view);
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // On a chromebook the bottom navigation is hidden, so pages change only through code.
        this.bottomNav.setVisibility(this.chromebook ? View.GONE : View.VISIBLE);
        this.viewModel.pageLive.observe(this, new ActivityHolder(this, 0));
        this.bottomNav.setOnItemSelectedListener(navItemListener);
        // Both receivers are local to the process and are unregistered in onDestroy;
        // bringAppToForeground sends the second action.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("com.wellavan.insight.sta.update.UPDATE_AGENT_INFO_STATUS"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bringToFrontReceiver, new IntentFilter("com.wellavan.insight.sta.BRING_MAIN_ACTIVITY_TO_FG_ACTION"));
        new MainPresenter(this, this);
        this.refreshView();
        this.viewModel.blankScreenShownLive.observe(this, new ActivityHolder(this, 1));
        this.viewModel.chatDisabledLive.observe(this, new ActivityHolder(this, 2));
        // onBackPressed and onDestroy read the holder's receiver field to unregister the service
        // receiver.
        final ViewModelProviderWrapper receiverHolder = new ViewModelProviderWrapper();
        this.receiverHolder = receiverHolder;
        receiverHolder.activity = this;
        // The service receiver exists only on a chromebook. Otherwise
        // receiverHolder.receiver stays null, which the back-press and onDestroy paths check for.
        if (InsightStudent.instance.chromebook) {
            final StudentServiceReceiver serviceReceiver = new StudentServiceReceiver(this);
            receiverHolder.receiver = serviceReceiver;
            IntentFilter intentFilter = new IntentFilter("com.wellavan.insight.sta.server.receiver");
            serviceReceiver.context.registerReceiver(serviceReceiver, intentFilter);
            final StudentServiceReceiver registered = (StudentServiceReceiver) receiverHolder.receiver;
            // The service is started only after its receiver is registered, so nothing the service
            // sends on that action is missed.
            registered.context.startService(registered.intent);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both audio permissions must be granted; if either is missing, the dialog appears again
        // on every resume.
        boolean hasPermissions = Logger.checkPermission(this, "android.permission.MODIFY_AUDIO_SETTINGS") == PackageManager.PERMISSION_GRANTED
                && Logger.checkPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
        if (!hasPermissions) {
            this.requestAudioPermission();
        }
    }

    /**
     * The dialog cannot be cancelled. After a permission request, onRequestPermissionsResult
     * triggers presenter.checkConnection.
     */
    public final void requestAudioPermission() {
        synchronized (this) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(R.string.record_audio_perm_title);
            alertDialogBuilder.setMessage(R.string.record_audio_perm_desc);
            alertDialogBuilder.setPositiveButton(R.string.ok_btn, new DialogActionListener(this, 0));
            alertDialogBuilder.setNegativeButton(R.string.cancel_btn, new CancelButtonListener());
            alertDialogBuilder.create().show();
        }
    }

    /**
     * The status is reported first. The blank-screen task and class loading follow only when
     * displayEnabledLive holds FALSE; a null value skips them.
     */
    public final void refreshAgentStatus() {
        Logger.info(MainActivity.TAG, "MainActivity calling updateSTAgentStatus from onClassStart");
        if (viewModel != null) {
            this.updateAgentStatus();
            if (viewModel.displayEnabledLive.getValue() != null && !viewModel.displayEnabledLive.getValue()) {
                this.runOnUiThread(new BlankScreenTask(this, 6));
                this.startClassLoader();
            }
        }
    }

    /**
     * Any exception from the presenter is logged and swallowed, so a failed reset never reaches
     * the caller.
     */
    public final void resetController() {
        try {
            presenter.onUnsubscribe();
            presenter.checkConnection();
        } catch (final Throwable t) {
            Logger.error("MainActivity", "Exception: ", t);
        }
    }

    public final void onScreenshotSettingsChanged(ScreenshotSettings ss) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit()
                .putBoolean("SSFullscreenMode", ss.fullscreen)
                .putInt("SSHeight", ss.height)
                .apply();

        // The UI task is posted only when Logger.isRunning reports false.
        if (!Logger.isRunning(this)) {
            Logger.info(TAG, "MainActivity:onScreenshotSettingsChanged - Going to call startClassRoomServiceWithProjection...");
            synchronized (this) {
                runOnUiThread(new BlankScreenTask(this, 4));
            }
        }
    }

    /**
     * An existing BlankScreen value is posted again unchanged; a new one with show=false is made
     * only when none exists. postValue lets this run from any thread. The fragment is dismissed
     * only when viewModel is non-null.
     */
    public final void stopBlankScreen() {
        Logger.info(TAG, "onStopBlankScreen...");
        if (viewModel != null) {
            BlankScreen blankScreen = viewModel.blankScreenLive.getValue();
            if (blankScreen == null) {
                blankScreen = new BlankScreen();
                blankScreen.show = false;
            }
            viewModel.blankScreenLive.postValue(blankScreen);
            viewModel.blankScreenShownLive.postValue(Boolean.FALSE);

            // dismissAllowingStateLoss avoids the IllegalStateException that a normal dismiss
            // throws after the state has been saved.
            if (blankFragment != null) {
                blankFragment.dismissAllowingStateLoss();
                blankFragment = null;
            }
        }
    }

    /**
     * A non-null rule is stored as is. A null rule marks the stored rule as not started and stores
     * the same object again; with no stored rule, nothing is stored. On a chromebook the home URL
     * then opens with cs=start for a rule and cs=end for null.
     */
    public final void applyWebLimit(final WebLimitRule webLimitRule) {
        Logger.info(TAG, "onStartWebLimiting...");
        if (viewModel != null) {
            if (webLimitRule != null) {
                viewModel.setWebLimitRule(webLimitRule);
            } else if (viewModel.webLimitRuleLive.getValue() != null) {
                WebLimitRule webLimitRule2 = viewModel.webLimitRuleLive.getValue();
                webLimitRule2.start = false;
                viewModel.setWebLimitRule(webLimitRule2);
            }
            if (chromebook) {
                launchHomeUrl(webLimitRule != null);
            }
        }
    }

    public final void refreshView() {
        runOnUiThread(new BlankScreenTask(this, 0));
    }

    /**
     * showAlert uses this with the settings item when connector mode hits a 401.
     */
    public final void navigateTo(int navId) {
        Pair page = Pages.forNavItem(navId);
        BaseFragment fragment = (BaseFragment) page.second;
        fragment.setShowsDialog(true);
        String tag = ((PageType) page.first).tag;
        // The page is shown as a dialog under its PageType tag. The current page becomes
        // Settings whichever page was opened.
        fragment.show(getSupportFragmentManager(), tag);
        currentFragment = fragment;
        viewModel.setPage(PageType.Settings);
    }

    public final void showAlert(final String message, final boolean showDialog) {

        // True means a 401 from onError. With UseConnector set, the settings page is opened only
        // if it is not already the current page, and the method returns either way.
        if (showDialog) {
            Logger.warn(TAG, "showAlert: " + message);
            if (prefs.getBoolean("UseConnector", false)) {
                if (viewModel.pageLive.getValue() != PageType.Settings) {
                    viewModel.studentViewLive.postValue(Boolean.TRUE);
                    navigateTo(R.id.navigation_settings);
                }
                return;
            }
            if (viewModel == null) {
                return;
            }

            runOnUiThread(new BlankScreenTask(this, 2));
        } else {
            // false comes from onError for any code other than 401. It only dismisses a showing
            // connection dialog, and then shuts the scheduler down unless it has already
            // terminated.
            Logger.info(TAG, "showAlert: " + message);
            ExecutorService executor = scheduler;
            try {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    if (executor.isTerminated()) {
                        return;
                    }
                    executor.shutdown();
                }
            } catch (final Throwable t) {
            }
        }
    }

    /**
     * A null LiveData value counts as off. For example, web limiting true and a null blank-screen
     * value give applyAgentStatus(1, 0, false, false), which reports after 1 second.
     */
    public final void updateAgentStatus() {
        boolean webLimiting = viewModel.webLimitModel.enabledLive.getValue() != null && viewModel.webLimitModel.enabledLive.getValue();
        boolean blankScreen = viewModel.blankScreenShownLive != null && viewModel.blankScreenShownLive.getValue() != null && Boolean.TRUE.equals(viewModel.blankScreenShownLive.getValue());
        Logger.info(TAG, "MainActivity calling updateSTAgentStatus from updateSTAgentStatus...");
        applyAgentStatus(webLimiting ? 1 : 0, blankScreen ? 1 : 0, false, false);
    }

    /**
     * When resetController is true, the caller's thread must have a Looper, because the reset task
     * is posted on Looper.myLooper().
     */
    public final void applyAgentStatus(int webLimiting, int blankScreen, boolean refresh, boolean resetController) {
        Logger.info(TAG, "MainActivity updateSTAgentStatus Called...");
        if (refresh) {
            this.refreshView();
        }
        if (resetController) {
            presenter.onUnsubscribe();
            viewModel.removedFromClassLive.postValue(Boolean.TRUE);
            new Handler(Looper.myLooper()).postDelayed(new BlankScreenTask(this, 8), 2000L);
        }
        // The report waits 1 second normally and 5 seconds on a reset, so it runs after the reset
        // task posted for 2 seconds.
        long delaySeconds = 1;
        if (resetController) {
            delaySeconds = 5;
        }
        // Every call creates a new single-thread pool for one delayed task. The pool ends once the
        // task has run.
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
        // The Thread is used only as a Runnable; the pool's worker thread runs it.
        pool.schedule(new Thread(new AgentStatusTask(this, webLimiting, blankScreen)), delaySeconds, TimeUnit.SECONDS);
        // shutdown() still lets the delayed task run, because a ScheduledThreadPoolExecutor keeps
        // existing delayed tasks after shutdown by default.
        pool.shutdown();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each start replaces the holder stored in the AppConfigManager singleton with one for
        // this activity.
        AppConfigManager.getInstance(getApplicationContext()).mainHolder = new ActivityHolder(this, 5);
    }

    /**
     * The flag is only logged. The broadcast is caught by bringToFrontReceiver, registered in
     * onCreate.
     */
    public final void bringAppToForeground(boolean flag) {
        Logger.info(TAG, "MainActivity: bringAppToForeground ... " + flag);
        Intent intent = new Intent("com.wellavan.insight.sta.BRING_MAIN_ACTIVITY_TO_FG_ACTION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The download is queued asynchronously. The path given to SettingsResult is one of the two
     * paths onSuccess checks for the downloaded page.
     */
    public final void downloadStudentViewHtml() throws Exception {
        Logger.info(TAG, "MainActivity: Going to download student view html ...");
        final TeacherApiManager teacherApi = new TeacherApiManager(this, chromebook);
        File fileDir = getFilesDir();
        boolean chromebookMode = teacherApi.chromebook;
        StudentApiService api = teacherApi.api;
        Call call;
        SettingsResult request;
        if (chromebookMode) {
            call = api.downloadChromebookStudentView(AppConfig.getInstance().studentName, false);
            request = new SettingsResult("/m/studentview_cb.html");
        } else {
            call = api.downloadStudentView(AppConfig.getInstance().studentName, false);
            request = new SettingsResult("/m/studentview.html");
        }
        call.enqueue(new DownloadCallback(teacherApi, request, fileDir));
    }

    @Override
    public final void onSuccess(final SettingsResult result) {
        // Only replies with code 200 are handled, sorted by result.path; any other reply is
        // ignored.
        if (result != null && result.code == 200) {
            final String path = (String) result.path;
            if (path.equalsIgnoreCase("/api/activeClassSettingsInfo/{agentId}")) {
                try {
                    final String body = (String) result.body;
                    // Defaults are used when keys are missing: thumbnails on and a frequency of 5.
                    // The preferences are written before the presenter gets the settingInfo
                    // object. A JSON error is logged, and then neither step happens.
                    final JSONObject jsonObject = new JSONObject(body).getJSONObject("settingInfo");
                    final JSONObject studentObject = jsonObject.getJSONObject("student");
                    final boolean enableThumbnail = studentObject.optBoolean("enableThumbnail", true);
                    this.prefs.edit()
                            .putBoolean("enableThumbnail", enableThumbnail)
                            .putInt("thumbnailFrequency", studentObject.optInt("thumbnailFrequency", 5))
                            .apply();
                    presenter.onUpdateSettings(jsonObject);
                } catch (final Exception ex) {
                    Logger.error(MainActivity.TAG, "Exception: " + ex.getMessage(), ex);
                }
            } else if (path.startsWith("/api/updateAgentStatus/{agentId}".replace("{agentId}", ""))) {
                Logger.debug(TAG, "UpdateSTAgentStatus: " + result);
            } else if (path.equalsIgnoreCase("/m/studentview.html") || path.equalsIgnoreCase("/m/studentview_cb.html")) {
                // This unboxes displayEnabledLive outside the try block, so the LiveData needs a
                // value before this branch runs.
                boolean classStarted = viewModel.displayEnabledLive.getValue();
                Logger.info(TAG, "Download student view html success... getClassStarted = " + classStarted);
                final String agentId = prefs.getString("UniqueId", "");
                try {
                    String authHeader = AppConfig.getInstance().studentName;
                    String localURL = String.format("file://%s?agentId=%s&serverUrl=%s&authHeader=%s", (String) result.body, Uri.encode(agentId), Uri.encode(RetrofitClient.getInstance().baseUrl, ":/"), Uri.encode(authHeader));
                    prefs.edit().putString("CLASS_URL", localURL).apply();
                    viewModel.studentViewLive.postValue(Boolean.FALSE);
                    // The class loads at once unless connector mode is on and the class has not
                    // started.
                    if (!prefs.getBoolean("UseConnector", false) || classStarted) {
                        runOnUiThread(new BlankScreenTask(this, 1));
                        startClassLoader();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With start true the query carries cs=start, otherwise cs=end; pn carries the app's package
     * name.
     */
    public final void launchHomeUrl(boolean start) {
        // Port 8890 matches the port CoreService configures. The device IP address is used
        // as the host.
        final String builtUrl = String.format("http://%s:8890/home/?qid=QID_PLACEHOLDER&cs=%s&pn=%s", new DeviceInfo(this, Logger.getLimitingStatus(0, 0)).settings.getIpAddress(), start ? "start" : "end", "com.wellavan.insight.sta");
        this.launchChromeUrl(builtUrl);
    }

    public final void launchChromeUrl(final String url) {
        Logger.info(TAG, "Going to launch home service url in chrome app: " + url);
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // setPackage limits the intent to that one package. If it is not installed, the
        // ActivityNotFoundException is logged and nothing opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("org.chromium.arc.intent_helper");
        try {
            this.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            Logger.error("MainActivity", "MainActivity:launchUrlInChromeBrowser", ex);
        }
    }

    /**
     * Called by refreshAgentStatus and by the student-view download in onSuccess.
     */
    public final void startClassLoader() {
        final String uniqueId = prefs.getString("UniqueId", "");
        // The class URL loads after a 1-second delay, on a pool that ends once it has run. A missing
        // UniqueId is passed as "".
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
        pool.schedule(new Thread(new LaunchUrlTask(this, uniqueId, 0)), 1L, TimeUnit.SECONDS);
        pool.shutdown();
    }

    /**
     * An unset CLASS_URL posts "" to reloadUrl. Nothing happens when classModel is null.
     */
    public final void loadClass() {

        if (viewModel.classModel != null) {
            Logger.info(TAG, "Called loadClass: " + prefs.getString("CLASS_URL", ""));
            viewModel.classModel.reloadUrl.postValue(prefs.getString("CLASS_URL", ""));
            this.runOnUiThread(new BlankScreenTask(this, 5));
        }
    }

    public final void onClassEnd() {
        Logger.info(TAG, "onClassEnd...");
        this.runOnUiThread(new BlankScreenTask(this, 3));
    }

    @Override
    public final void onError(int code, final String message) {
        // Only a 401 whose message equals "Unauthorized" (ignoring case) is just logged. Any other
        // 401 takes showAlert's dialog path, and every other code, such as 500, takes the dismiss
        // path. message must be non-null when code is 401.
        if (code == 401 && message.equalsIgnoreCase("Unauthorized")) {
            Logger.warn("", "message: " + message + ", errorCode: " + code);
        } else {
            this.showAlert("ErrorCode: " + code + ", Message: " + message, code == 401);
        }
    }

    @Override
    public final void onBackPressed() {
        // Chat and PrivacyPolicy collapse the privacy sheet. Browser with an open browser sheet
        // collapses that sheet. Every other case counts toward leaving the app.
        PageType page = currentPage;
        BottomSheetBehavior behavior;
        if (page != PageType.Chat && page != PageType.PrivacyPolicy) {
            if (page != PageType.Browser || (behavior = browserSheet) == null || behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                // The toast shows on both presses: at the first press the count is 0, at the
                // second it is 1, and the increment then reaches 2.
                if (backPressCount < 2) {
                    Toast.makeText(this, getString(R.string.app_exit_message), Toast.LENGTH_SHORT).show();
                }
                // The second back press ends the class and leaves the app.
                if (++backPressCount >= 2) {
                    setResult(RESULT_OK);
                    onClassEnd();
                    presenter.onUnsubscribe();
                    Logger.unregister(this);
                    backPressCount = 0;
                    // CLASS_URL is cleared, so a later loadClass posts an empty URL.
                    prefs.edit().putString("CLASS_URL", "").apply();
                    StudentServiceReceiver serviceReceiver = (StudentServiceReceiver) receiverHolder.receiver;
                    // Null when onCreate found no chromebook.
                    if (serviceReceiver != null) {
                        serviceReceiver.context.unregisterReceiver(serviceReceiver);
                    }
                    // The superclass handles the back press, which by default finishes the
                    // activity.
                    super.onBackPressed();
                }
                return;
            }
        } else {
            behavior = privacySheet;
        }
        // behavior is the privacy sheet or a non-null browser sheet that is not collapsed; the
        // view is refreshed after collapsing it.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        refreshView();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.locale != null) {
            ClassViewModel classModel = viewModel.classModel;
            if (classModel != null) {
                String language = (String) classModel.language.getValue();
                // The language is posted only when it differs, ignoring case; for example, "en"
                // against "EN" posts nothing.
                if (!configuration.locale.getLanguage().equalsIgnoreCase(language)) {
                    viewModel.classModel.language.postValue(configuration.locale.getLanguage());
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.presenter.checkConnection();
    }

    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bringToFrontReceiver);
            Logger.unregister(this);
            if (receiverHolder.receiver != null) {
                StudentServiceReceiver serviceReceiver = (StudentServiceReceiver) receiverHolder.receiver;
                serviceReceiver.context.unregisterReceiver(serviceReceiver);
            }
            setResult(RESULT_OK);
        } catch (final Throwable t) {
        }
        super.onDestroy();
    }
}
