/*
 * Configures the AndServer Register with website adapters and multipart upload settings. A
 * ServerConfig is looked up by controller name, falling back to the default entry; when one is
 * found, a fresh Delegate gets an UploadAdapter website and a multipart config whose temp folder
 * is in the app cache, and both are copied onto the target.
 */
package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.website.Website;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import components.ServerConfig;

import website.UploadAdapter;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

public final class ConfigRegister implements OnRegister {

    private Map<String, ServerConfig> mMap = new HashMap();

    public ConfigRegister() {
        mMap.put("default", new ServerConfig());
    }

    @Override
    public void onRegister(Context context, String controller, Register target) {
        ServerConfig config = mMap.get(controller);
        // With only a default entry stored, every controller name ends up here; the ServerConfig
        // serves only as this presence check.
        if (config == null) {
            config = mMap.get("default");
        }
        if (config != null) {
            Delegate options = Delegate.newInstance();
            UploadAdapter uploadAdapter = new UploadAdapter(context);
            options.addWebsite(uploadAdapter);
            Multipart.Builder builder = Multipart.newBuilder();
            builder.uploadTempDir(new File(context.getCacheDir(), "_server_upload_cache_"));
            options.setMultipart(builder.build());
            List adapters = options.getWebsites();
            if (adapters != null && !adapters.isEmpty()) {
                // The raw List from getWebsites is cast to Website so that each item can be passed
                // to addAdapter.
                for (Website item : (List<Website>) adapters) {
                    target.addAdapter(item);
                }
            }
            Multipart uploadConfig = options.getMultipart();
            target.setMultipart(uploadConfig);
        }
    }
}
