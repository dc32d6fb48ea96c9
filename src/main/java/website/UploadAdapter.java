package website;

import android.content.Context;

import com.yanzhenjie.andserver.framework.website.StorageWebsite;

import java.io.File;

/** Serves the files under the app's ISServer folder. */
public final class UploadAdapter extends StorageWebsite {

    public UploadAdapter(Context context) {
        super(new File(context.getFilesDir(), "ISServer").getAbsolutePath());
    }
}
