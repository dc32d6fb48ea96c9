/*
 * Configures the local server by adding the upload website and setting where multipart uploads are
 * buffered.
 */
package components;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;

import java.io.File;

import website.UploadAdapter;

/** The local server's configuration: the upload website and the upload cache folder. */
public final class ServerConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.addWebsite(new UploadAdapter(context));
        // Uploaded parts are spooled into a folder under the app cache, which the system may
        // clear.
        delegate.setMultipart(Multipart.newBuilder()
                .uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"))
                .build());
    }
}
