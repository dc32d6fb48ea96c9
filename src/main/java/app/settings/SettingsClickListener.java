/*
 * Handles clicks on the settings screen, choosing the behaviour by the action code given at
 * construction: 0 refreshes the host activity, 1 checks and saves the form, 2 counts a tap, and
 * any other value opens the privacy policy page. The save path reads the fragment's inputs and
 * rejects bad entries with a toast before anything is written. It then compares the new values
 * with those in SharedPreferences to decide what changed, writes them all in one edit, and reports
 * the new status to MainActivity.
 */
package app.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import util.Logger;
import app.presenter.PageType;
import app.settings2.AppConfig;
import prefs.PreferenceUtil;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;

import network.RetrofitClient;

/**
 * Click handler for the buttons of the settings screen.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final ScreenFragment fragment;

    public SettingsClickListener(final ScreenFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // The host activity is null while the fragment is detached, and then the click
                // does nothing.
                if (fragment.getHostActivity() != null) {
                    ((MainActivity) fragment.getHostActivity()).refreshView();
                }
                break;
            case 1:
                if (fragment.getHostActivity() != null) {
                    MainActivity activity = (MainActivity) fragment.getHostActivity();
                    // The stored values read from these preferences are the baseline for every
                    // change test below, and the same preferences are written at the end.
                    SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(activity);

                    String classId = "" + sharedPreferences.getString("ClassID", "");

                    String newClassId = fragment.classIdInput.getText().toString().trim();

                    // Each failed check shows a toast, and its break leaves the whole switch, so
                    // nothing is saved and no status is sent; an empty or all-blank class id stops
                    // here.
                    if (TextUtils.isEmpty(newClassId)) {
                        Toast.makeText(fragment.getContext(), fragment.requireContext().getResources().getString(R.string.class_id_required), Toast.LENGTH_LONG).show();
                        break;
                    }

                    // The change test uses the trimmed input and ignores case, and the trimmed
                    // input is what gets stored.
                    boolean classIdChanged = !newClassId.equalsIgnoreCase(classId);

                    String newClassIdInputValue = fragment.classIdInput.getText().toString().trim();
                    String newStudentName = fragment.studentNameInput.getText().toString().trim();

                    if (TextUtils.isEmpty(newStudentName)) {
                        Toast.makeText(fragment.getContext(), fragment.requireContext().getResources().getString(R.string.student_name_required), Toast.LENGTH_LONG).show();
                        break;
                    }

                    String newConnectorUrl = "";
                    String newDisplayConnectorUrl = "";
                    boolean useConnector = false;
                    // Connector fields are read only when the checkbox is both visible and
                    // checked; otherwise both URL strings stay empty and useConnector stays false,
                    // and those values are what get stored.
                    if (fragment.connectorCheckBox.getVisibility() == View.VISIBLE && fragment.connectorCheckBox.isChecked()) {
                        useConnector = fragment.connectorCheckBox.isChecked();
                        newDisplayConnectorUrl = fragment.connectorUrlInput.getText().toString();
                        if (TextUtils.isEmpty(newDisplayConnectorUrl)) {
                            Toast.makeText(fragment.getContext(), fragment.requireContext().getResources().getString(R.string.connector_url_required), Toast.LENGTH_LONG).show();
                            break;
                        }

                        // Port used when the typed address has none.
                        int numPort = 8890;

                        newConnectorUrl = newDisplayConnectorUrl;

                        if (!newDisplayConnectorUrl.startsWith("http://") && !newDisplayConnectorUrl.startsWith("https://")) {
                            newConnectorUrl = "http://" + newDisplayConnectorUrl;
                        }

                        String strUrlWithoutProtocol = "";
                        if (newDisplayConnectorUrl.startsWith("http://") || newDisplayConnectorUrl.startsWith("https://")) {
                            String separator = "://";
                            strUrlWithoutProtocol = newDisplayConnectorUrl.substring(newDisplayConnectorUrl.indexOf(separator) + separator.length());
                        } else {
                            strUrlWithoutProtocol = newDisplayConnectorUrl;
                        }

                        if (strUrlWithoutProtocol.contains(":")) {
                            try {
                                numPort = Integer.parseInt(strUrlWithoutProtocol.substring(strUrlWithoutProtocol.indexOf(":") + 1));
                            } catch (NumberFormatException e) {
                                // Not a number: rejected as an invalid port below
                                numPort = 0;
                            }
                            strUrlWithoutProtocol = strUrlWithoutProtocol.substring(0, strUrlWithoutProtocol.indexOf(":"));
                        } else {
                            newConnectorUrl = newConnectorUrl + ":" + numPort;
                        }

                        // Check Port number integrity
                        if (!(numPort >= 1 && numPort <= 65535)) {
                            // Accepted ports are 1 to 65535; a port such as 70000, or the 0 set
                            // for text like "abc", lands here.
                            Toast.makeText(fragment.getContext(), fragment.requireContext().getResources().getString(R.string.invalid_connector_port), Toast.LENGTH_LONG).show();

                            break;
                        }

                        // Check IP address pattern
                        if (Patterns.IP_ADDRESS.matcher(strUrlWithoutProtocol).matches()) {
                            // The host must match Patterns.IP_ADDRESS, so a host name goes to the
                            // else branch; the URL constructor is a last syntax check, and if it
                            // fails the stack trace is printed and the save stops with no toast.
                            try {
                                new URL(newConnectorUrl);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                break;
                            }
                        } else {
                            Toast.makeText(fragment.getContext(), fragment.requireContext().getResources().getString(R.string.invalid_connector_address), Toast.LENGTH_LONG).show();

                            break;
                        }
                    }

                    // The key is read only while enhanced security is checked; otherwise an empty
                    // key is stored.
                    boolean enhancedSecurity = fragment.enhancedSecurityCheckBox.isChecked();
                    String enhancedSecurityKeyInputValue = "";
                    if (enhancedSecurity) {
                        enhancedSecurityKeyInputValue = fragment.enhancedSecurityKeyInput.getText().toString();
                    }

                    if (enhancedSecurity && TextUtils.isEmpty(enhancedSecurityKeyInputValue)) {
                        Toast.makeText(fragment.getContext(), fragment.requireContext().getResources().getString(R.string.settings_empty_security_token), Toast.LENGTH_LONG).show();

                        break;
                    }

                    // If connector mode is allowed, check if connector mode or connector server address changed
                    boolean connectorChanged = useConnector != sharedPreferences.getBoolean("UseConnector", false) || !newConnectorUrl.equalsIgnoreCase(sharedPreferences.getString("ConnectorUrl", ""));
                    // This is first true when the mode or the URL (ignoring case) differs from the
                    // stored value. With the connector on, it is narrowed to a non-empty,
                    // differing URL, while the base URL is updated anyway: turning the connector
                    // on with the stored URL updates the client but leaves this false. Turning the
                    // connector off keeps it true whenever the stored state differed.
                    if (connectorChanged) {
                        if (useConnector) {
                            connectorChanged = !TextUtils.isEmpty(newConnectorUrl) && !newConnectorUrl.equalsIgnoreCase(sharedPreferences.getString("ConnectorUrl", ""));
                            // The client base URL is updated whenever the connector is on and its
                            // mode or address changed.
                            RetrofitClient.getInstance().updateBaseUrl(newConnectorUrl);
                        }
                    }

                    // postValue hands the false value to the main thread later, not during this
                    // call.
                    if (!useConnector) {
                        fragment.settingsViewModel.studentViewLive.postValue(Boolean.FALSE);
                    }

                    // The key is compared case-sensitively, unlike the class id and the connector
                    // URL.
                    boolean enhancedSecurityChanged = enhancedSecurity != sharedPreferences.getBoolean("EnableEnhancedSecurity", false) ||
                            !enhancedSecurityKeyInputValue.equals(sharedPreferences.getString("EnhancedSecurityKey", ""));

                    // A security change forces connectorChanged true, which leads to the class
                    // reset below and the final status flag.
                    if (enhancedSecurityChanged) {
                        AppConfig appConfig = AppConfig.getInstance();
                        appConfig.useConnector = enhancedSecurity;
                        appConfig.classId = enhancedSecurityKeyInputValue;
                        appConfig.initKey();
                        connectorChanged = true;
                    }

                    // Persist new settings.
                    sharedPreferences.edit()
                            .putString("ClassID", newClassIdInputValue)
                            .putString("StudentName", newStudentName)
                            .putString("ConnectorUrl", newConnectorUrl)
                            .putString("DisplayConnectorUrl", newDisplayConnectorUrl)
                            .putBoolean("UseConnector", useConnector)
                            .putString("EnhancedSecurityKey", enhancedSecurityKeyInputValue)
                            .putBoolean("EnableEnhancedSecurity", enhancedSecurity)
                            .apply();

                    // The class id is updated and the class reset runs only while classModel
                    // exists.
                    if (fragment.settingsViewModel.classModel != null) {
                        // setValue delivers at once to observers; click handlers run on the main
                        // thread, which LiveData.setValue requires.
                        fragment.settingsViewModel.classModel.classId.setValue(newClassIdInputValue);

                        if (connectorChanged) {
                            // Reset connector server URL.
                            fragment.settingsViewModel.setDisplayEnabled(false);
                            // Clearing CLASS_URL is a separate asynchronous edit that runs after
                            // the display is disabled.
                            sharedPreferences.edit().putString("CLASS_URL", "")
                                    .apply();
                        }
                    }

                    Logger.debug("SettingsFragment", "SettingsFragment calling updateSTAgentStatus...");
                    // Each flag is 1 only when every object in its chain is non-null and the value
                    // is true, and 0 otherwise.
                    int webLimiting = (fragment.settingsViewModel.webLimitModel != null && fragment.settingsViewModel.webLimitModel.enabledLive != null && fragment.settingsViewModel.webLimitModel.enabledLive.getValue() != null && fragment.settingsViewModel.webLimitModel.enabledLive.getValue()) ? 1 : 0;
                    int blankScreen = (fragment.settingsViewModel.blankScreenShownLive != null && fragment.settingsViewModel.blankScreenShownLive.getValue() != null && Boolean.TRUE.equals(fragment.settingsViewModel.blankScreenShownLive.getValue())) ? 1 : 0;
                    // The last argument is true when the class id changed (ignoring case) or when
                    // the connector or the security settings counted as changed.
                    activity.applyAgentStatus(webLimiting, blankScreen, true, classIdChanged || connectorChanged);
                }
                break;
            case 2:
                // SettingsObserver's counter branch watches this count and toggles logging after
                // enough taps.
                fragment.settingsViewModel.screenModel.count.postValue(fragment.settingsViewModel.screenModel.count.getValue() + 1);
                break;
            default:
                // Any other action code opens the privacy page; here the fragment's context is
                // cast straight to MainActivity.
                MainActivity activity = (MainActivity) fragment.getContext();
                // The tab is selected only when it is not already selected.
                if (activity.bottomNav.getSelectedItemId() != R.id.navigation_privacy) {
                    activity.bottomNav.setSelectedItemId(R.id.navigation_privacy);
                }
                activity.viewModel.setPage(PageType.PrivacyPolicy);
                break;
        }
    }
}
