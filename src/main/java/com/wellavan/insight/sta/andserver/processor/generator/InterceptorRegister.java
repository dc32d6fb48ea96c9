/*
 * Adds handler interceptors to the AndServer Register for a controller: any interceptors mapped to
 * its name, followed by the default list, which holds one InterceptorImpl.
 */
package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.yanzhenjie.andserver.framework.HandlerInterceptor;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap = new HashMap();

    public InterceptorRegister() {
        List<HandlerInterceptor> list = new ArrayList<>();
        list.add(new components.InterceptorImpl(0));
        mMap.put("default", list);
    }

    @Override
    public void onRegister(Context context, String controller, Register target) {
        List<HandlerInterceptor> interceptors = mMap.get(controller);
        if (interceptors == null) {
            // Names without an entry get a fresh list, so the default list stored in the map is
            // not changed by addAll below.
            interceptors = new ArrayList<>();
        }
        List<HandlerInterceptor> defInterceptors = mMap.get("default");
        if (defInterceptors != null && !defInterceptors.isEmpty()) {
            interceptors.addAll(defInterceptors);
        }
        // For every controller other than default, the same InterceptorImpl instance is added, so
        // all of them share it.
        if (!interceptors.isEmpty()) {
            for (HandlerInterceptor item : interceptors) {
                target.addInterceptor(item);
            }
        }
    }
}
