/*
 * Reacts to LiveData updates for the settings screen, with the behaviour chosen by kind. Kind 0
 * receives DeviceInfo and copies its settings into the fragment's fields. Any other kind receives
 * the tap counter that SettingsClickListener increments, and once it passes 5 it toggles logging
 * and resets the counter.
 */
package app.settings;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import util.Logger;
import app.settings2.DeviceInfo;

import com.wellavan.insight.sta.data.model.Settings;

public final class SettingsObserver implements Observer {
    public final int kind;
    public final ScreenFragment fragment;

    public SettingsObserver(ScreenFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        switch (kind) {
            case 0:
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                // A null DeviceInfo leaves the fields as they are.
                if (deviceInfo != null) {
                    Settings settings = deviceInfo.settings;
                    fragment.classIdInput.setText(settings.getClassId());
                    fragment.studentNameInput.setText(settings.getStudentName());
                    fragment.deviceNameView.setText(settings.getDeviceName());
                    fragment.teacherNameView.setText(settings.getTeacherName());
                    fragment.ipAddressView.setText(settings.getIpAddress());
                    fragment.teacherComputerNameView.setText(String.format("%s", settings.getTeacherComputerName()));

                    final boolean enableEnhancedSecurity = settings.isEnableEnhancedSecurity();
                    fragment.enhancedSecurityCheckBox.setChecked(settings.isEnableEnhancedSecurity());
                    fragment.enhancedSecurityKeyInput.setText(settings.getEnhancedSecurityKey());
                    // The key layout is shown only when enhanced security is on, matching the
                    // checkbox state.
                    fragment.enhancedSecurityKeyLayout.setVisibility(enableEnhancedSecurity ? View.VISIBLE : View.GONE);
                }
                break;
            default:
                final Integer tapped = (Integer) obj;
                // Counts 1 to 5 do nothing; the sixth tap flips Logger.enableLogging, and posting
                // 0 starts the count again.
                if (tapped > 5) {
                    Logger.enableLogging = !Logger.enableLogging;
                    fragment.settingsViewModel.screenModel.count.postValue(0);
                    Log.i("TAPLOG#", "Counter reset, enableLogging: " + Logger.enableLogging);
                }
        }
    }
}
