package app.settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.settings2.DeviceInfo;

/**
 * State of the settings page: the tap count of the version label and the device info shown.
 */
public final class ScreenModel extends ViewModel {
    public final MutableLiveData<Integer> count = new MutableLiveData<>(0);
    public final MutableLiveData<DeviceInfo> deviceInfo = new MutableLiveData<>();
}
