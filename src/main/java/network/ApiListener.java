package network;

import response.SettingsResult;

/** Results of the teacher's REST calls. */
public interface ApiListener {
    void onSuccess(SettingsResult result);

    void onError(int code, String message);
}
