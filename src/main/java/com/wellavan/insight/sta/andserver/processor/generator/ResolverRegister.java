package com.wellavan.insight.sta.andserver.processor.generator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import server.ContextHolder;

import framework.ResolverWrapper;

import registry.Registrar;
import registry.RegisterTarget;

public final class ResolverRegister implements Registrar {

    private Map<String, framework.Resolver> mMap = new HashMap();

    public ResolverRegister() {
        mMap.put("default", new components.DefaultResolver(0));
    }

    @Override
    public void onRegister(Context context, String controller, RegisterTarget target) {
        framework.Resolver resolver = mMap.get(controller);
        if (resolver == null) {
            // Controllers with no entry share the default resolver instance.
            resolver = mMap.get("default");
        }
        if (resolver != null) {
            ContextHolder holder = (ContextHolder) target;
            // Each call wraps the resolver in a new wrapper, replacing the target's previous one.
            holder.resolver = new ResolverWrapper(resolver);
        }
    }
}
