package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import androidx.appcompat.widget.a0_2;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import components.ServerConfig;

import server.ContextHolder;

import upload.UploadConfig;

import website.Adapter;
import website.UploadAdapter;

import registry.Registrar;
import registry.RegisterTarget;

/**
 * Gives the target an upload adapter and an upload config, using the controller's config or the
 * default one.
 */
public final class ConfigRegister implements Registrar {

    private Map<String, ServerConfig> mMap = new HashMap();

    public ConfigRegister() {
        mMap.put("default", new ServerConfig());
    }

    @Override
    public void onRegister(Context context, String controller, RegisterTarget target) {
        ServerConfig config = mMap.get(controller);
        if (config == null) {
            config = mMap.get("default");
        }
        // Nothing is registered when neither the controller nor the default has a config.
        if (config != null) {
            a0_2 options = new a0_2(13);
            UploadAdapter uploadAdapter = new UploadAdapter(context);
            ((List) options.f).add(uploadAdapter);
            UploadConfig builder = new UploadConfig();
            // Uploads are staged in a fixed folder under the app's cache directory.
            builder.uploadDir = new File(context.getCacheDir(), "_server_upload_cache_");
            options.e_3 = new UploadConfig(builder);
            List adapters = (List) options.f;
            // The list holds only the upload adapter added above, so the loop registers at most
            // that one.
            if (adapters != null && !adapters.isEmpty()) {
                for (Adapter item : (List<Adapter>) adapters) {
                    ContextHolder holder = (ContextHolder) target;
                    if (item == null) {
                        throw new IllegalArgumentException("The adapter cannot be null.");
                    }
                    LinkedList registered = holder.adapters;
                    // Skips an adapter already in the target's list, by equals.
                    if (!registered.contains(item)) {
                        registered.add(item);
                    }
                }
            }
            // Replaces any upload config the target had before.
            UploadConfig uploadConfig = (UploadConfig) options.e_3;
            ((ContextHolder) target).uploadConfig = uploadConfig;
        }
    }
}
