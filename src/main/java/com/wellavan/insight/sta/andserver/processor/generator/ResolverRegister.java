/*
 * Sets the exception resolver on the AndServer Register, choosing the one mapped to the controller
 * name and otherwise the single DefaultResolver stored under default, so every controller shares
 * that one instance.
 */
package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.yanzhenjie.andserver.framework.ExceptionResolver;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap = new HashMap();

    public ResolverRegister() {
        mMap.put("default", new components.DefaultResolver(0));
    }

    @Override
    public void onRegister(Context context, String controller, Register target) {
        ExceptionResolver resolver = mMap.get(controller);
        if (resolver == null) {
            resolver = mMap.get("default");
        }
        if (resolver != null) {
            target.setResolver(resolver);
        }
    }
}
