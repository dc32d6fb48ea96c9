package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import server.ContextHolder;

import registry.Registrar;
import registry.RegisterTarget;

/**
 * Adds a controller's interceptors, then the defaults, to the target's interceptor list.
 */
public final class InterceptorRegister implements Registrar {

    private Map<String, List<framework.Interceptor>> mMap = new HashMap();

    public InterceptorRegister() {
        List<framework.Interceptor> list = new ArrayList<>();
        list.add(new components.InterceptorImpl(0));
        mMap.put("default", list);
    }

    @Override
    public void onRegister(Context context, String controller, RegisterTarget target) {
        List<framework.Interceptor> interceptors = mMap.get(controller);
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        List<framework.Interceptor> defInterceptors = mMap.get("default");
        if (defInterceptors != null && !defInterceptors.isEmpty()) {
            // Defaults come after controller-specific interceptors, so those run in that list
            // order first.
            interceptors.addAll(defInterceptors);
        }
        if (!interceptors.isEmpty()) {
            for (framework.Interceptor item : interceptors) {
                ContextHolder holder = (ContextHolder) target;
                if (item == null) {
                    // Interceptors earlier in the list stay registered when this is thrown.
                    throw new IllegalArgumentException("The interceptor cannot be null.");
                }
                LinkedList registered = holder.interceptors;
                // An interceptor already registered, by equals, is not added again.
                if (!registered.contains(item)) {
                    registered.add(item);
                }
            }
        }
    }
}
