/*
 * Builds the settings bottom sheet. It attaches a fragment-scoped ScreenModel to the activity's
 * MainViewModel, binds inputs and labels, and routes clicks and checkbox changes by kind to
 * SettingsClickListener and CheckedChangeListener. The connector fields start from stored
 * preferences. The device details come from a DeviceInfo pushed into the model, which two
 * SettingsObserver instances render.
 */
package app.settings;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.wellavan.insight.sta.R;

import app.browser2.BottomSheetOnShowListener;
import app.presenter.MainViewModel;
import app.settings2.DeviceInfo;
import base.BaseFragment;
import prefs.PreferenceUtil;
import util.Logger;

/**
 * The settings sheet: class, student name, connector and enhanced security, plus device details.
 */
public class ScreenFragment extends BaseFragment {
    public MainViewModel settingsViewModel;
    public EditText classIdInput;
    public EditText studentNameInput;
    public EditText connectorUrlInput;
    public EditText enhancedSecurityKeyInput;
    public CheckBox connectorCheckBox;
    public CheckBox enhancedSecurityCheckBox;
    public View enhancedSecurityKeyLayout;
    public TextView deviceNameView;
    public TextView teacherNameView;
    public TextView ipAddressView;
    public TextView teacherComputerNameView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The show listener is attached after super builds the dialog and before the dialog is
        // first shown.
        dialog.setOnShowListener(new BottomSheetOnShowListener(this, 1));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The MainViewModel is shared across the activity, while the ScreenModel stored in it is
        // scoped to this fragment and replaced each time the view is created.
        settingsViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        settingsViewModel.screenModel = new ViewModelProvider(this).get(ScreenModel.class);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        classIdInput = view.findViewById(R.id.etClassId);
        studentNameInput = view.findViewById(R.id.etStudentName);
        connectorCheckBox = view.findViewById(R.id.cbUseConnector);
        connectorUrlInput = view.findViewById(R.id.etConnectorUrl);
        enhancedSecurityCheckBox = view.findViewById(R.id.cbEnhancedSecurity);
        enhancedSecurityKeyLayout = view.findViewById(R.id.llEnhancedSecurityKey);
        enhancedSecurityKeyInput = view.findViewById(R.id.etEnhancedSecurityKey);
        deviceNameView = view.findViewById(R.id.tvDeviceName);
        teacherNameView = view.findViewById(R.id.tvTeacherName);
        ipAddressView = view.findViewById(R.id.tvIpAddress);
        teacherComputerNameView = view.findViewById(R.id.tvTeacherComputerName);
        // Click listener kinds: 0 is the close button, 1 save, 2 the version label and 3 the
        // privacy link.
        view.findViewById(R.id.ibSettingsClose).setOnClickListener(new SettingsClickListener(this, 0));
        view.findViewById(R.id.btnSaveSettings).setOnClickListener(new SettingsClickListener(this, 1));
        view.findViewById(R.id.tvVersion).setOnClickListener(new SettingsClickListener(this, 2));
        view.findViewById(R.id.tvPrivacyLink).setOnClickListener(new SettingsClickListener(this, 3));
        // The checkbox listeners are set before setChecked below, so a stored true runs kind 0's
        // handler as if the box had been checked by hand.
        connectorCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(0, this));
        enhancedSecurityCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
        // The connector URL field starts hidden; checking the box shows it.
        SharedPreferences prefs = PreferenceUtil.getPreferences(requireContext());
        // The field shows DisplayConnectorUrl, not ConnectorUrl, which is the address AgentSession
        // connects to.
        connectorUrlInput.setText(prefs.getString("DisplayConnectorUrl", ""));
        connectorCheckBox.setChecked(prefs.getBoolean("UseConnector", false));
        // The observers are bound to the view lifecycle and added before the setValue below, so
        // the first DeviceInfo reaches them once the view is started.
        settingsViewModel.screenModel.deviceInfo.observe(getViewLifecycleOwner(), new SettingsObserver(this, 0));
        settingsViewModel.screenModel.count.observe(getViewLifecycleOwner(), new SettingsObserver(this, 1));
        settingsViewModel.screenModel.deviceInfo.setValue(new DeviceInfo(requireContext(), Logger.getLimitingStatus(0, 0)));
        return view;
    }
}
