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
 * Adds a controller's own adapters, then the defaults, to the target's adapter list.
 */
public final class AdapterRegister implements Registrar {

    private Map<String, List<adapter.Adapter>> mMap = new HashMap();

    public AdapterRegister() {
        List<adapter.Adapter> list = new ArrayList<>();
        list.add(new handlers.AdapterImpl(0));
        list.add(new handlers.AdapterImpl(1));
        mMap.put("default", list);
    }

    @Override
    public void onRegister(Context context, String controller, RegisterTarget target) {
        List<adapter.Adapter> adapters = mMap.get(controller);
        if (adapters == null) {
            adapters = new ArrayList<>();
        }
        List<adapter.Adapter> defAdapters = mMap.get("default");
        // Defaults come after controller-specific adapters, so those keep their place earlier in
        // the list.
        if (defAdapters != null && !defAdapters.isEmpty()) {
            adapters.addAll(defAdapters);
        }
        if (!adapters.isEmpty()) {
            for (adapter.Adapter item : adapters) {
                ContextHolder holder = (ContextHolder) target;
                if (item == null) {
                    // Adapters earlier in the list stay registered when this is thrown.
                    throw new IllegalArgumentException("The adapter cannot be null.");
                }
                LinkedList registered = holder.adapters;
                // An adapter already registered, by equals, is not added a second time.
                if (!registered.contains(item)) {
                    registered.add(item);
                }
            }
        }
    }
}
