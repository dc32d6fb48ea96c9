/*
 * Retrofit callback that writes a successful response body to a file under dir, at the relative
 * path already stored in result.path. It then fills result.body with that file's absolute path and
 * passes result to the manager's listener. An error status or an empty body goes to
 * listener.onError with the HTTP code, and a write failure or a transport failure goes there with
 * code 0.
 */
package api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import network.TeacherApiManager;

import okhttp3.ResponseBody;

import response.SettingsResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.Logger;

/** Saves a downloaded page into dir under its request path and reports the file's path as the body. */
public final class DownloadCallback implements Callback<ResponseBody> {
    public final TeacherApiManager manager;
    public final SettingsResult result;
    public final File dir;

    public DownloadCallback(TeacherApiManager manager, SettingsResult result, File dir) {
        this.manager = manager;
        this.result = result;
        this.dir = dir;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The status code is recorded before the success check, so result carries it on the error
        // path too.
        result.code = response.code();
        if (!response.isSuccessful() || response.body() == null) {
            manager.listener.onError(response.code(), response.message());
            return;
        }
        String path = (String) result.path;
        // result.path must hold a String; a relative path such as a/b.html becomes dir/a/b.html,
        // and mkdirs creates any missing parent folders before the write.
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(response.body().bytes());
        } catch (IOException e) {
            Logger.error("DownloadCallback", "" + e.getMessage(), e);
            manager.listener.onError(0, e.getMessage());
            return;
        }
        result.body = file.getAbsolutePath();
        manager.listener.onSuccess(result);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.error("DownloadCallback", "" + t.getMessage(), t);
        manager.listener.onError(0, t.getMessage());
    }
}
