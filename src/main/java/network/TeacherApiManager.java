/*
 * Calls the teacher's REST API and reports each result to the ApiListener. Each request gets a
 * fresh SettingsResult that carries its path. On success the HTTP code and text body are filled in
 * before onSuccess; an HTTP error or a network failure goes to onError instead.
 */
package network;

import android.content.Context;

import com.wellavan.insight.sta.data.model.Settings;

import api.StudentApiService;

import response.SettingsResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.Logger;

/** Calls the teacher's REST API; results go to the listener (the activity). */
public final class TeacherApiManager {
    public final ApiListener listener;
    public final boolean chromebook;
    public final StudentApiService api;

    public TeacherApiManager(Context context, boolean chromebook) {
        // The context must implement ApiListener, or the cast throws ClassCastException.
        this.listener = (ApiListener) context;
        this.chromebook = chromebook;
        this.api = RetrofitClient.getInstance().create(StudentApiService.class);
    }

    public void getActiveClassSettingsInfo(String agentId) {
        enqueue(api.getActiveClassSettingsInfo(agentId), new SettingsResult("/api/activeClassSettingsInfo/{agentId}"));
    }

    public void updateAgentStatus(String agentId, Settings settings) {
        enqueue(api.updateAgentStatus(agentId, settings), new SettingsResult("/api/updateAgentStatus/" + agentId));
    }

    private void enqueue(Call<String> call, final SettingsResult result) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The code is recorded before the success check, but only a successful reply
                // passes the result on.
                result.code = response.code();
                if (response.isSuccessful()) {
                    result.body = response.body();
                    listener.onSuccess(result);
                } else {
                    // Error replies pass only the code and the reason phrase; the body is not
                    // read.
                    listener.onError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.error("TeacherApiManager", result.path + ": " + t.getMessage(), t);
                // Code 0 marks a failure with no HTTP reply at all, such as a connection error.
                listener.onError(0, t.getMessage());
            }
        });
    }
}
